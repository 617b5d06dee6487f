/*
 * Converts a LineLoginRequest into a Jackson node: null becomes a JSON null, anything else an
 * object node whose keys are filled from the request's getters. Nested values (position,
 * localeInfo, clientProperties, clientSideUserSettings, location, userSettings) go through
 * JsonFields.serialize with their serializer's INSTANCE under the same context. It carries lineId
 * where the Kakao requests carry kakaoId.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.LineLoginRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BaseJsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LineLoginRequestSerializer implements Serializer<LineLoginRequest> {
    /**
     * No state is held, so every caller can share this instance.
     */
    public static final LineLoginRequestSerializer INSTANCE = new LineLoginRequestSerializer();

    @Override
    public JsonNode serialize(LineLoginRequest obj, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
        BaseJsonNode result;
        if (obj == null) {
            result = nodeFactory.nullNode();
        } else {
            ObjectNode json = nodeFactory.objectNode();
            // Keys are written in insertion order, so this request's JSON starts with position and
            // ends with userSettings, a different order from the Kakao login serializer.
            result = json;

            // Position
            json.put("position", JsonFields.serialize(obj.getPosition(), nodeFactory, PositionSerializer.INSTANCE, context));

            // LocaleInfo
            json.put("localeInfo", JsonFields.serialize(obj.getLocaleInfo(), nodeFactory, LocaleInfoSerializer.INSTANCE, context));

            // deviceId
            json.put("deviceId", obj.getDeviceId());

            // timeZoneId
            json.put("timeZoneId", obj.getTimeZoneId());

            // versionCode
            json.put("versionCode", obj.getVersionCode());

            // clientProperties
            json.put("clientProperties", JsonFields.serialize(obj.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, context));

            // ClientSideUserSettings
            json.put("clientSideUserSettings", JsonFields.serialize(obj.getClientSideUserSettings(), nodeFactory, ClientSideUserSettingsSerializer.INSTANCE, context));

            // accessToken
            json.put("accessToken", obj.getAccessToken());

            // lineId
            json.put("lineId", obj.getLineId());

            // background
            json.put("background", obj.isBackground());

            // Location
            json.put("location", JsonFields.serialize(obj.getLocation(), nodeFactory, SimpleLocationSerializer.INSTANCE, context));

            // language
            json.put("language", obj.getLanguage());

            // country
            json.put("country", obj.getCountry());

            // UserSettings
            json.put("userSettings", JsonFields.serialize(obj.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, context));
        }
        // Returns either the null node or the filled object node, never Java null.
        return result;
    }

}
