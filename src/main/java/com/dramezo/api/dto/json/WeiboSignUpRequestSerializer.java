/*
 * Builds the JSON body of a Weibo sign-up request. It writes the same device, locale, client,
 * location and settings fields as WeiboLoginRequestSerializer, using the same nested serializers,
 * and adds gender, birthYear, inviteId and email. A null request becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.WeiboSignUpRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class WeiboSignUpRequestSerializer implements Serializer<WeiboSignUpRequest> {

	public static final WeiboSignUpRequestSerializer INSTANCE = new WeiboSignUpRequestSerializer();
	
	@Override
	public JsonNode serialize(WeiboSignUpRequest source, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
		JsonNode serialized = null;
		
		if (source == null) {
			serialized = factory.nullNode();
		} else {
			ObjectNode node = factory.objectNode();
			serialized = node;
			
			node.put("position", JsonFields.serialize(source.getPosition(), factory, PositionSerializer.INSTANCE, options));
			node.put("localeInfo", JsonFields.serialize(source.getLocaleInfo(), factory, LocaleInfoSerializer.INSTANCE, options));
			node.put("deviceId", source.getDeviceId());
			node.put("timeZoneId", source.getTimeZoneId());
			node.put("versionCode", source.getVersionCode());
			node.put("clientProperties", JsonFields.serialize(source.getClientProperties(), factory, ClientPropertiesSerializer.INSTANCE, options));
			node.put("clientSideUserSettings", JsonFields.serialize(source.getClientSideUserSettings(), factory, ClientSideUserSettingsSerializer.INSTANCE, options));
			// Fields found only in the sign-up body begin here: gender, birthYear and inviteId,
			// with email following weiboId.
			node.put("gender", source.getGender());
			node.put("birthYear", source.getBirthYear());
			node.put("inviteId", source.getInviteId());
			node.put("accessToken", source.getAccessToken());
			node.put("weiboId", source.getWeiboId());
			node.put("email", source.getEmail());
			node.put("location", JsonFields.serialize(source.getLocation(), factory, SimpleLocationSerializer.INSTANCE, options));
			node.put("language", source.getLanguage());
			node.put("country", source.getCountry());
			node.put("userSettings", JsonFields.serialize(source.getUserSettings(), factory, UserSettingsSerializer.INSTANCE, options));
			// background is put last here, whereas the login serializer puts it before location;
			// because ObjectNode keeps insertion order, the two bodies list their keys in
			// different orders.
			node.put("background", source.isBackground());
		}

		return serialized;
	}

}
