/*
 * Builds the JSON body of a Weibo login request. Scalar fields are copied straight from the
 * getters, while position, localeInfo, clientProperties, clientSideUserSettings, location and
 * userSettings each become nested nodes through JsonFields.serialize and their own serializer. The
 * same factory and options are passed down to every nested call. A null request becomes a JSON
 * null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.WeiboLoginRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class WeiboLoginRequestSerializer implements Serializer<WeiboLoginRequest> {

	public static final WeiboLoginRequestSerializer INSTANCE = new WeiboLoginRequestSerializer();
	
	@Override
	public JsonNode serialize(WeiboLoginRequest source, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
		JsonNode serialized = null;
		
		if (source == null) {
			serialized = factory.nullNode();
		} else {
			ObjectNode node = factory.objectNode();
			serialized = node;
			
			// These DTO values go through JsonFields.serialize because node.put takes a JsonNode
			// here, not the DTO object itself.
			node.put("position", JsonFields.serialize(source.getPosition(), factory, PositionSerializer.INSTANCE, options));
			node.put("localeInfo", JsonFields.serialize(source.getLocaleInfo(), factory, LocaleInfoSerializer.INSTANCE, options));
			node.put("deviceId", source.getDeviceId());
			node.put("timeZoneId", source.getTimeZoneId());
			node.put("versionCode", source.getVersionCode());
			node.put("clientProperties", JsonFields.serialize(source.getClientProperties(), factory, ClientPropertiesSerializer.INSTANCE, options));
			node.put("clientSideUserSettings", JsonFields.serialize(source.getClientSideUserSettings(), factory, ClientSideUserSettingsSerializer.INSTANCE, options));
			node.put("accessToken", source.getAccessToken());
			node.put("weiboId", source.getWeiboId());
			node.put("background", source.isBackground());
			// location is written by SimpleLocationSerializer, which is not the PositionSerializer
			// used for position.
			node.put("location", JsonFields.serialize(source.getLocation(), factory, SimpleLocationSerializer.INSTANCE, options));
			node.put("language", source.getLanguage());
			node.put("country", source.getCountry());
			node.put("userSettings", JsonFields.serialize(source.getUserSettings(), factory, UserSettingsSerializer.INSTANCE, options));
		}

		return serialized;
	}

}
