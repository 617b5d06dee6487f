/*
 * Writes a TwitterSignUpRequest as a JSON object. It carries the same device, locale and settings
 * context as the login requests, plus the sign-up fields gender, birthYear, inviteId and email,
 * plus the Twitter credentials. Nested values go through the matching serializer's INSTANCE via
 * JsonFields.serialize with the same factory and ctx. Scalars are put directly, and a null request
 * yields a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.TwitterSignUpRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class TwitterSignUpRequestSerializer implements Serializer<TwitterSignUpRequest> {

    public static final TwitterSignUpRequestSerializer INSTANCE = new TwitterSignUpRequestSerializer();

    @Override
    public JsonNode serialize(TwitterSignUpRequest value, JsonNodeFactory nodeFactory,
            SerializeOptions ctx) throws JsonProcessingException {
        if (value == null) {
            return nodeFactory.nullNode();
        }

        ObjectNode node = nodeFactory.objectNode();
        node.put("position", JsonFields.serialize(value.getPosition(), nodeFactory, PositionSerializer.INSTANCE, ctx));
        node.put("localeInfo", JsonFields.serialize(value.getLocaleInfo(), nodeFactory, LocaleInfoSerializer.INSTANCE, ctx));
        node.put("deviceId", value.getDeviceId());
        node.put("timeZoneId", value.getTimeZoneId());
        node.put("versionCode", value.getVersionCode());
        node.put("clientProperties", JsonFields.serialize(value.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, ctx));
        // The client-side user settings go under the key clientSideUserProperties, not the
        // clientSideUserSettings key the login serializers use. Renaming the key on one side alone
        // changes what the receiver finds.
        node.put("clientSideUserProperties", JsonFields.serialize(value.getClientSideUserSettings(), nodeFactory, ClientSideUserSettingsSerializer.INSTANCE, ctx));
        node.put("gender", value.getGender());
        node.put("birthYear", value.getBirthYear());
        node.put("inviteId", value.getInviteId());
        node.put("accessToken", value.getAccessToken());
        node.put("accessTokenSecret", value.getAccessTokenSecret());
        node.put("twitterId", value.getTwitterId());
        node.put("email", value.getEmail());
        node.put("location", JsonFields.serialize(value.getLocation(), nodeFactory, SimpleLocationSerializer.INSTANCE, ctx));
        node.put("language", value.getLanguage());
        node.put("country", value.getCountry());
        node.put("userSettings", JsonFields.serialize(value.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, ctx));
        // Here background is written last, whereas the login serializers put it earlier. This
        // changes only the key order in the output text, not which keys are present.
        node.put("background", value.isBackground());
        return node;
    }

}
