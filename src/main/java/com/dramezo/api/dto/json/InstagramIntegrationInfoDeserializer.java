/*
 * Reads an InstagramIntegrationInfo from a JSON object with four string fields: id, username, home
 * URL and profile URL. A null node or a JSON null gives null. Other non-object input gives null,
 * or an InvalidFormatException when strictFormat is set.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InstagramIntegrationInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class InstagramIntegrationInfoDeserializer implements Deserializer {

	/**
	 * InstagramIntegrationResponseDeserializer decodes its nested integration info through this
	 * shared instance.
	 */
	public static final InstagramIntegrationInfoDeserializer INSTANCE = new InstagramIntegrationInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return parse(node, context);
	}

	public InstagramIntegrationInfo parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		} else if (!node.isObject()) {
			if (context.strictFormat) {
				throw new InvalidFormatException("cannot construct InstagramIntegrationInfo object with " + node.getNodeType(), node.asText(),
						InstagramIntegrationInfo.class);
			} else {
				return null;
			}
		} else {
			ObjectNode o = (ObjectNode) node;
			// These field names match the keys InstagramIntegrationInfoSerializer writes, so an
			// object serialized there reads back here. Keep both lists in step when adding a
			// field.
			InstagramIntegrationInfo value = new InstagramIntegrationInfo(
				JsonFields.readString(o, "instagramId", context),
				JsonFields.readString(o, "instagramUsername", context),
				JsonFields.readString(o, "instagramHomeUrl", context),
				JsonFields.readString(o, "profileUrl", context)
			);
			return value;
		}
	}
}
