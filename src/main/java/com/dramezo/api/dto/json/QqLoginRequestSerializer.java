/*
 * Builds the JSON body for a QqLoginRequest as one object with fourteen keys. Strings and flags
 * are put directly. Position, localeInfo, clientProperties, clientSideUserSettings, location and
 * userSettings are each converted by their own serializer through JsonFields.serialize. A null
 * request becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.QqLoginRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class QqLoginRequestSerializer implements Serializer<QqLoginRequest> {

	@SuppressWarnings("hiding")
	public static final QqLoginRequestSerializer INSTANCE = new QqLoginRequestSerializer();
	
	@Override
	public JsonNode serialize(QqLoginRequest value, JsonNodeFactory factory, SerializeOptions context) throws JsonProcessingException {
		if (value == null) {
			return factory.nullNode();
		} else {
			// Keys come out in put order because ObjectNode keeps insertion order.
			ObjectNode result = factory.objectNode();
			result.put("position", JsonFields.serialize(value.getPosition(), factory, PositionSerializer.INSTANCE, context));
			result.put("localeInfo", JsonFields.serialize(value.getLocaleInfo(), factory, LocaleInfoSerializer.INSTANCE, context));
			result.put("deviceId", value.getDeviceId());
			result.put("timeZoneId", value.getTimeZoneId());
			result.put("versionCode", value.getVersionCode());
			result.put("clientProperties", JsonFields.serialize(value.getClientProperties(), factory, ClientPropertiesSerializer.INSTANCE, context));
			result.put("clientSideUserSettings", JsonFields.serialize(value.getClientSideUserSettings(), factory, ClientSideUserSettingsSerializer.INSTANCE, context));
			// openId and accessToken are the QQ-specific fields here. The remaining keys match
			// QqSignUpRequestSerializer, which adds gender, birthYear, inviteId and email on top.
			result.put("openId", value.getOpenId());
			result.put("accessToken", value.getAccessToken());
			result.put("background", value.isBackground());
			result.put("location", JsonFields.serialize(value.getLocation(), factory, SimpleLocationSerializer.INSTANCE, context));
			result.put("language", value.getLanguage());
			result.put("country", value.getCountry());
			result.put("userSettings", JsonFields.serialize(value.getUserSettings(), factory, UserSettingsSerializer.INSTANCE, context));
			return result;
		}
	}
}
