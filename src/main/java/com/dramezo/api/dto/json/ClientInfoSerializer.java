/*
 * Builds a JSON object from a ClientInfo. Scalar fields are put directly, while localeInfo and
 * clientProperties go to their own serializers through JsonFields.serialize. A null ClientInfo
 * becomes a JSON null node rather than an empty object.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ClientInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ClientInfoSerializer implements Serializer<ClientInfo> {

	@SuppressWarnings("hiding")
	public static final ClientInfoSerializer INSTANCE = new ClientInfoSerializer();
	
	@Override
	public JsonNode serialize(ClientInfo value, JsonNodeFactory factory, SerializeOptions context) throws JsonProcessingException {
		if (value == null) {
			return factory.nullNode();
		} else {
			// Jackson's ObjectNode keeps insertion order, so keys are written in the order of the
			// put calls below.
			ObjectNode result = factory.objectNode();
			result.put("deviceId", value.getDeviceId());
			result.put("versionCode", value.getVersionCode());
			result.put("localeInfo", JsonFields.serialize(value.getLocaleInfo(), factory, LocaleInfoSerializer.INSTANCE, context));
			result.put("timeZoneId", value.getTimeZoneId());
			result.put("clientProperties", JsonFields.serialize(value.getClientProperties(), factory, ClientPropertiesSerializer.INSTANCE, context));
			return result;
		}
	}
}
