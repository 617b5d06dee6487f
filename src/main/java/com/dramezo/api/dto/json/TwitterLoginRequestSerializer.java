/*
 * Writes a TwitterLoginRequest as a JSON object that combines device and locale context with the
 * Twitter credentials accessToken, accessTokenSecret and twitterId. Position, locale info, client
 * properties, client-side user settings, location and user settings are delegated to their own
 * serializers through JsonFields.serialize, sharing the node factory and ctx. Every other field is
 * put directly, and a null request gives a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.TwitterLoginRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class TwitterLoginRequestSerializer implements Serializer<TwitterLoginRequest> {

    public static final TwitterLoginRequestSerializer INSTANCE = new TwitterLoginRequestSerializer();

    @Override
    public JsonNode serialize(TwitterLoginRequest value, JsonNodeFactory nodeFactory,
            SerializeOptions ctx) throws JsonProcessingException {
        if (value == null) {
            return nodeFactory.nullNode();
        }

        ObjectNode node = nodeFactory.objectNode();
        node.put("position", JsonFields.serialize(value.getPosition(), nodeFactory, PositionSerializer.INSTANCE, ctx));
        node.put("localeInfo", JsonFields.serialize(value.getLocaleInfo(), nodeFactory, LocaleInfoSerializer.INSTANCE, ctx));
        node.put("deviceId", value.getDeviceId());
        // The key is spelled timezoneId with a lower-case z. The token login and Twitter sign-up
        // serializers write timeZoneId instead, so whoever reads this payload must look for this
        // exact spelling.
        node.put("timezoneId", value.getTimeZoneId());
        node.put("versionCode", value.getVersionCode());
        node.put("clientProperties", JsonFields.serialize(value.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, ctx));
        node.put("clientSideUserSettings", JsonFields.serialize(value.getClientSideUserSettings(), nodeFactory, ClientSideUserSettingsSerializer.INSTANCE, ctx));
        node.put("background", value.isBackground());
        node.put("accessToken", value.getAccessToken());
        node.put("accessTokenSecret", value.getAccessTokenSecret());
        node.put("twitterId", value.getTwitterId());
        node.put("location", JsonFields.serialize(value.getLocation(), nodeFactory, SimpleLocationSerializer.INSTANCE, ctx));
        node.put("language", value.getLanguage());
        node.put("country", value.getCountry());
        node.put("userSettings", JsonFields.serialize(value.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, ctx));
        return node;
    }

}
