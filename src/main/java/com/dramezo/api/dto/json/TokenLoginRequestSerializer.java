/*
 * Writes a TokenLoginRequest as one JSON object. Scalar fields are put directly. Position,
 * location, locale info, user settings, client properties and client-side user settings are each
 * turned into a child node by their own serializer through JsonFields.serialize, using the same
 * node factory and options. A null request yields a JSON null node. ObjectNode keeps insertion
 * order, so the order of the put calls is the key order of the written object.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.TokenLoginRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class TokenLoginRequestSerializer implements Serializer<TokenLoginRequest> {

    public static final TokenLoginRequestSerializer INSTANCE = new TokenLoginRequestSerializer();

    @Override
    public JsonNode serialize(TokenLoginRequest value, JsonNodeFactory nodeFactory,
            SerializeOptions ctx) throws JsonProcessingException {
        if (value == null) {
            return nodeFactory.nullNode();
        }

        ObjectNode node = nodeFactory.objectNode();
        node.put("loginToken", value.getLoginToken());
        // Each nested object uses the shared INSTANCE of its child serializer and receives the
        // same ctx, so options chosen by the caller apply at every nesting level.
        node.put("position", JsonFields.serialize(value.getPosition(), nodeFactory, PositionSerializer.INSTANCE, ctx));
        node.put("location", JsonFields.serialize(value.getLocation(), nodeFactory, SimpleLocationSerializer.INSTANCE, ctx));
        node.put("localeInfo", JsonFields.serialize(value.getLocaleInfo(), nodeFactory, LocaleInfoSerializer.INSTANCE, ctx));
        node.put("language", value.getLanguage());
        node.put("deviceId", value.getDeviceId());
        node.put("timeZoneId", value.getTimeZoneId());
        node.put("versionCode", value.getVersionCode());
        node.put("userSettings", JsonFields.serialize(value.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, ctx));
        node.put("clientProperties", JsonFields.serialize(value.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, ctx));
        node.put("clientSideUserSettings", JsonFields.serialize(value.getClientSideUserSettings(), nodeFactory, ClientSideUserSettingsSerializer.INSTANCE, ctx));
        node.put("background", value.isBackground());
        node.put("country", value.getCountry());
        return node;
    }

}
