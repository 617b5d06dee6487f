/*
 * Turns a JSON object into an InstagramIntegrationLookupResponse. It holds a found flag and, under
 * instagramIntegrationInfo, an integration record decoded by InstagramIntegrationInfoDeserializer.
 * A null node or a JSON null gives null, and any other non-object node gives null or an
 * InvalidFormatException, depending on strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InstagramIntegrationInfo;
import com.dramezo.api.dto.InstagramIntegrationLookupResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class InstagramIntegrationResponseDeserializer implements Deserializer {

	public static final InstagramIntegrationResponseDeserializer INSTANCE = new InstagramIntegrationResponseDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return parse(node, context);
	}

	public InstagramIntegrationLookupResponse parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		} else if (!node.isObject()) {
			if (context.strictFormat) {
				throw new InvalidFormatException("cannot construct InstagramIntegrationResponse object with " + node.getNodeType(), node.asText(),
						InstagramIntegrationLookupResponse.class);
			} else {
				return null;
			}
		} else {
			ObjectNode o = (ObjectNode) node;
			InstagramIntegrationLookupResponse value = new InstagramIntegrationLookupResponse(
				JsonFields.readBoolean(o, "found", context),
				JsonFields.readObject(o, "instagramIntegrationInfo", InstagramIntegrationInfo.class, InstagramIntegrationInfoDeserializer.INSTANCE, context)
			);
			return value;
		}
	}
}
