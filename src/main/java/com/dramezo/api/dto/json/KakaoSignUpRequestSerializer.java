/*
 * Builds the Jackson tree for a KakaoSignUpRequest. Null yields a JSON null node; otherwise each
 * getter's value is written under a fixed key of an object node created from the caller's factory.
 * Beyond the login fields it adds gender, birthYear, email and inviteId. The nested parts
 * (localeInfo, position, location, userSettings, clientProperties, clientSideUserSettings) are
 * delegated to JsonFields.serialize with the matching serializer and the same context.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.KakaoSignUpRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BaseJsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class KakaoSignUpRequestSerializer implements Serializer<KakaoSignUpRequest> {
    /**
     * Stateless, so a single shared instance is enough for all callers.
     */
    public static final KakaoSignUpRequestSerializer INSTANCE = new KakaoSignUpRequestSerializer();

    @Override
    public JsonNode serialize(KakaoSignUpRequest obj, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
        BaseJsonNode result;
        // A null request is encoded as JSON null rather than as an empty object, so a receiver can
        // tell the two apart.
        if (obj == null) {
            result = nodeFactory.nullNode();
        } else {
            ObjectNode json = nodeFactory.objectNode();
            // Assigned before the fields are put, because the returned node is this same mutable
            // object. Jackson's ObjectNode keeps insertion order, so keys serialize from
            // accessToken through background in the order below. A repeated put with the same key
            // would replace the earlier value.
            result = json;

            // accessToken
            json.put("accessToken", obj.getAccessToken());

            // kakaoId
            json.put("kakaoId", obj.getKakaoId());

            // gender
            json.put("gender", obj.getGender());

            // birthYear
            json.put("birthYear", obj.getBirthYear());

            // email
            json.put("email", obj.getEmail());

            // country
            json.put("country", obj.getCountry());

            // language
            json.put("language", obj.getLanguage());

            // LocaleInfo
            json.put("localeInfo", JsonFields.serialize(obj.getLocaleInfo(), nodeFactory, LocaleInfoSerializer.INSTANCE, context));

            // Position
            json.put("position", JsonFields.serialize(obj.getPosition(), nodeFactory, PositionSerializer.INSTANCE, context));

            // Location
            json.put("location", JsonFields.serialize(obj.getLocation(), nodeFactory, SimpleLocationSerializer.INSTANCE, context));

            // deviceId
            json.put("deviceId", obj.getDeviceId());

            // timeZoneId
            json.put("timeZoneId", obj.getTimeZoneId());

            // versionCode
            json.put("versionCode", obj.getVersionCode());

            // inviteId
            json.put("inviteId", obj.getInviteId());

            // UserSettings
            json.put("userSettings", JsonFields.serialize(obj.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, context));

            // clientProperties
            json.put("clientProperties", JsonFields.serialize(obj.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, context));

            // ClientSideUserSettings
            json.put("clientSideUserSettings", JsonFields.serialize(obj.getClientSideUserSettings(), nodeFactory, ClientSideUserSettingsSerializer.INSTANCE, context));

            // background
            json.put("background", obj.isBackground());
        }
        return result;
    }

}
