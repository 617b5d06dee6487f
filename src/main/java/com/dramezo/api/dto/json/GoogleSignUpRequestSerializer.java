/*
 * Builds the JSON body for a Google sign-up. It carries every field the login request writes and
 * adds gender, birth year, invite id and email. Position, locale info, client properties,
 * client-side settings, location and user settings go through their own serializers via
 * JsonFields.serialize with the shared options; scalars are put directly from the getters. A null
 * request is written as a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.GoogleSignUpRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GoogleSignUpRequestSerializer implements Serializer<GoogleSignUpRequest> {

	/**
	 * One shared instance with no state serves every call.
	 */
	public static final GoogleSignUpRequestSerializer INSTANCE = new GoogleSignUpRequestSerializer();

	@Override
	public JsonNode serialize(GoogleSignUpRequest value, JsonNodeFactory nodeFactory, SerializeOptions serializationContext)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		// ObjectNode keeps insertion order, so the puts below set the output key order. Here
		// background comes last, unlike in the login serializer.
		ObjectNode result = nodeFactory.objectNode();
		result.put("position", JsonFields.serialize(value.getPosition(), nodeFactory, PositionSerializer.INSTANCE, serializationContext));
		result.put("localeInfo", JsonFields.serialize(value.getLocaleInfo(), nodeFactory, LocaleInfoSerializer.INSTANCE, serializationContext));
		result.put("deviceId", value.getDeviceId());
		result.put("timeZoneId", value.getTimeZoneId());
		result.put("versionCode", value.getVersionCode());
		result.put("clientProperties", JsonFields.serialize(value.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, serializationContext));
		result.put("clientSideUserSettings", JsonFields.serialize(value.getClientSideUserSettings(), nodeFactory,
				ClientSideUserSettingsSerializer.INSTANCE, serializationContext));
		result.put("gender", value.getGender());
		result.put("birthYear", value.getBirthYear());
		result.put("inviteId", value.getInviteId());
		result.put("googleId", value.getGoogleId());
		result.put("accessToken", value.getAccessToken());
		result.put("email", value.getEmail());
		result.put("location", JsonFields.serialize(value.getLocation(), nodeFactory, SimpleLocationSerializer.INSTANCE, serializationContext));
		result.put("language", value.getLanguage());
		result.put("country", value.getCountry());
		result.put("userSettings", JsonFields.serialize(value.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, serializationContext));
		result.put("background", value.isBackground());
		return result;
	}
}
