/*
 * Turns a KakaoLoginRequest into a Jackson tree. A null request becomes a JSON null node;
 * otherwise an object node is filled key by key from the request's getters. Plain values go
 * straight in through ObjectNode.put. Position, location, localeInfo, userSettings,
 * clientProperties and clientSideUserSettings are each handed to JsonFields.serialize with their
 * own serializer's shared INSTANCE and the same context, so nested output is built under the same
 * options.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.KakaoLoginRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BaseJsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class KakaoLoginRequestSerializer implements Serializer<KakaoLoginRequest> {
    /**
     * The class keeps no state, so one shared instance serves every call, just as this method
     * reaches the nested serializers through their INSTANCE fields.
     */
    public static final KakaoLoginRequestSerializer INSTANCE = new KakaoLoginRequestSerializer();

    @Override
    public JsonNode serialize(KakaoLoginRequest obj, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
        // Left unassigned here; both branches below set it, so the compiler guarantees a value on
        // every path.
        BaseJsonNode result;
        if (obj == null) {
            result = nodeFactory.nullNode();
        } else {
            ObjectNode json = nodeFactory.objectNode();
            // The object node becomes the result before it is filled, and the puts below mutate
            // that same node. Since ObjectNode keeps insertion order, the JSON keys come out in
            // the order written: accessToken first, country last.
            result = json;

            // accessToken
            json.put("accessToken", obj.getAccessToken());

            // kakaoId
            json.put("kakaoId", obj.getKakaoId());

            // Position
            json.put("position", JsonFields.serialize(obj.getPosition(), nodeFactory, PositionSerializer.INSTANCE, context));

            // SimpleLocation
            json.put("location", JsonFields.serialize(obj.getLocation(), nodeFactory, SimpleLocationSerializer.INSTANCE, context));

            // LocaleInfo
            json.put("localeInfo", JsonFields.serialize(obj.getLocaleInfo(), nodeFactory, LocaleInfoSerializer.INSTANCE, context));

            // language
            json.put("language", obj.getLanguage());

            // deviceId
            json.put("deviceId", obj.getDeviceId());

            // timeZoneId
            json.put("timeZoneId", obj.getTimeZoneId());

            // versionCode
            json.put("versionCode", obj.getVersionCode());

            // UserSettings
            json.put("userSettings", JsonFields.serialize(obj.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, context));

            // clientProperties
            json.put("clientProperties", JsonFields.serialize(obj.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, context));

            // ClientSideUserSettings
            json.put("clientSideUserSettings", JsonFields.serialize(obj.getClientSideUserSettings(), nodeFactory, ClientSideUserSettingsSerializer.INSTANCE, context));

            // background
            json.put("background", obj.isBackground());

            // country
            json.put("country", obj.getCountry());
        }
        return result;
    }

}
