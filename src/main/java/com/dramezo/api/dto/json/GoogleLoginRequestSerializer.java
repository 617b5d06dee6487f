/*
 * Builds the JSON object sent for a Google login. Scalar fields are copied straight from the
 * request getters. Position, locale info, client properties, client-side user settings, location
 * and user settings each become a nested node through JsonFields.serialize, with their own
 * serializer and the same options. A null request becomes a JSON null node instead of an object.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.GoogleLoginRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GoogleLoginRequestSerializer implements Serializer<GoogleLoginRequest> {

	/**
	 * Holds no state, so this one shared instance is reused for every request.
	 */
	public static final GoogleLoginRequestSerializer INSTANCE = new GoogleLoginRequestSerializer();

	@Override
	public JsonNode serialize(GoogleLoginRequest value, JsonNodeFactory nodeFactory, SerializeOptions serializationContext)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		// Jackson's ObjectNode keeps insertion order, so the order of the put calls below is the
		// key order of the emitted JSON.
		ObjectNode result = nodeFactory.objectNode();
		result.put("position", JsonFields.serialize(value.getPosition(), nodeFactory, PositionSerializer.INSTANCE, serializationContext));
		result.put("localeInfo", JsonFields.serialize(value.getLocaleInfo(), nodeFactory, LocaleInfoSerializer.INSTANCE, serializationContext));
		result.put("deviceId", value.getDeviceId());
		result.put("timeZoneId", value.getTimeZoneId());
		result.put("versionCode", value.getVersionCode());
		result.put("clientProperties", JsonFields.serialize(value.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, serializationContext));
		result.put("clientSideUserSettings", JsonFields.serialize(value.getClientSideUserSettings(), nodeFactory,
				ClientSideUserSettingsSerializer.INSTANCE, serializationContext));
		result.put("googleId", value.getGoogleId());
		result.put("accessToken", value.getAccessToken());
		result.put("background", value.isBackground());
		result.put("location", JsonFields.serialize(value.getLocation(), nodeFactory, SimpleLocationSerializer.INSTANCE, serializationContext));
		result.put("language", value.getLanguage());
		result.put("country", value.getCountry());
		result.put("userSettings", JsonFields.serialize(value.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, serializationContext));
		return result;
	}
}
