/*
 * Builds the JSON body for a QqSignUpRequest from the same client, locale and settings keys as
 * QqLoginRequestSerializer, plus gender, birthYear, inviteId and email, for eighteen keys in
 * total. Position, localeInfo, clientProperties, clientSideUserSettings, location and userSettings
 * go through their own serializers via JsonFields.serialize, and the rest are put directly. A null
 * request becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.QqSignUpRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class QqSignUpRequestSerializer implements Serializer<QqSignUpRequest> {

	@SuppressWarnings("hiding")
	public static final QqSignUpRequestSerializer INSTANCE = new QqSignUpRequestSerializer();
	
	@Override
	public JsonNode serialize(QqSignUpRequest value, JsonNodeFactory factory, SerializeOptions context) throws JsonProcessingException {
		if (value == null) {
			return factory.nullNode();
		} else {
			// ObjectNode keeps insertion order, so "background" is written last here, whereas the
			// login serializer puts it before "location". A reader must therefore match on key
			// names, not positions.
			ObjectNode result = factory.objectNode();
			
			result.put("position", JsonFields.serialize(value.getPosition(), factory, PositionSerializer.INSTANCE, context));
			result.put("localeInfo", JsonFields.serialize(value.getLocaleInfo(), factory, LocaleInfoSerializer.INSTANCE, context));
			result.put("deviceId", value.getDeviceId());
			result.put("timeZoneId", value.getTimeZoneId());
			result.put("versionCode", value.getVersionCode());
			result.put("clientProperties", JsonFields.serialize(value.getClientProperties(), factory, ClientPropertiesSerializer.INSTANCE, context));
			result.put("clientSideUserSettings", JsonFields.serialize(value.getClientSideUserSettings(), factory, ClientSideUserSettingsSerializer.INSTANCE, context));
			// Sign-up-only fields start here: gender, birthYear, inviteId and, further down,
			// email.
			result.put("gender", value.getGender());
			result.put("birthYear", value.getBirthYear());
			result.put("inviteId", value.getInviteId());
			result.put("openId", value.getOpenId());
			result.put("accessToken", value.getAccessToken());
			result.put("email", value.getEmail());
			result.put("location", JsonFields.serialize(value.getLocation(), factory, SimpleLocationSerializer.INSTANCE, context));
			result.put("language", value.getLanguage());
			result.put("country", value.getCountry());
			result.put("userSettings", JsonFields.serialize(value.getUserSettings(), factory, UserSettingsSerializer.INSTANCE, context));
			result.put("background", value.isBackground());
			
			return result;
		}
	}
}
