/*
 * Writes an InstagramIntegrationInfo as a JSON object of its four fields, or as a JSON null node
 * when the value is null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InstagramIntegrationInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class InstagramIntegrationInfoSerializer implements Serializer<InstagramIntegrationInfo> {

	public static final InstagramIntegrationInfoSerializer INSTANCE = new InstagramIntegrationInfoSerializer();

	@Override
	public JsonNode serialize(InstagramIntegrationInfo value, JsonNodeFactory nodeFactory, SerializeOptions serializationContext)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		// These keys are the ones InstagramIntegrationInfoDeserializer reads, so renaming a key
		// here breaks the round trip unless that class changes too.
		ObjectNode result = nodeFactory.objectNode();
		result.put("instagramId", value.getInstagramId());
		result.put("instagramUsername", value.getInstagramUsername());
		result.put("instagramHomeUrl", value.getInstagramHomeUrl());
		result.put("profileUrl", value.getProfileUrl());
		return result;
	}
}
