/*
 * Produces the Jackson tree for a LineSignUpRequest: a null request gives a JSON null node, and
 * any other request gives an object node holding its fields under fixed keys. Scalar fields such
 * as gender, birthYear, inviteId, email and lineId go in directly through ObjectNode.put.
 * Position, localeInfo, clientProperties, clientSideUserSettings, location and userSettings are
 * converted by JsonFields.serialize with their serializer's INSTANCE and the shared context.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.LineSignUpRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BaseJsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LineSignUpRequestSerializer implements Serializer<LineSignUpRequest> {
    /**
     * Holds no state; the single instance is shared.
     */
    public static final LineSignUpRequestSerializer INSTANCE = new LineSignUpRequestSerializer();

    @Override
    public JsonNode serialize(LineSignUpRequest obj, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
        // Assigned by exactly one branch below, so each path returns a node.
        BaseJsonNode result;
        if (obj == null) {
            result = nodeFactory.nullNode();
        } else {
            ObjectNode json = nodeFactory.objectNode();
            // Set before filling, so the same object node is returned with every field put below.
            // Jackson's ObjectNode preserves insertion order, giving the key order position,
            // localeInfo, deviceId and so on through background.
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

            // gender
            json.put("gender", obj.getGender());

            // birthYear
            json.put("birthYear", obj.getBirthYear());

            // inviteId
            json.put("inviteId", obj.getInviteId());

            // accessToken
            json.put("accessToken", obj.getAccessToken());

            // lineId
            json.put("lineId", obj.getLineId());

            // email
            json.put("email", obj.getEmail());

            // Location
            json.put("location", JsonFields.serialize(obj.getLocation(), nodeFactory, SimpleLocationSerializer.INSTANCE, context));

            // language
            json.put("language", obj.getLanguage());

            // country
            json.put("country", obj.getCountry());

            // UserSettings
            json.put("userSettings", JsonFields.serialize(obj.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, context));

            // background
            json.put("background", obj.isBackground());
        }
        // If a nested conversion throws JsonProcessingException, it propagates out of this method
        // and no node is returned.
        return result;
    }

}
