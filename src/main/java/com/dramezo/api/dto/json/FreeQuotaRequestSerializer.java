/*
 * Serializes a VideoCallStartRequest into a JSON object carrying messageThreadId and the
 * freeQuotaOnly flag; a null request becomes a JSON null node, and the options go unused.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.VideoCallStartRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FreeQuotaRequestSerializer implements Serializer<VideoCallStartRequest> {

	public static final FreeQuotaRequestSerializer INSTANCE = new FreeQuotaRequestSerializer();
	
	@Override
	public JsonNode serialize(VideoCallStartRequest source, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
		JsonNode serialized = null;
		
		if (source == null) {
			// Null input yields a JSON null node, so the caller receives a node in both branches.
			serialized = factory.nullNode();
		} else {
			ObjectNode node = factory.objectNode();
			serialized = node;
			
			node.put("messageThreadId", source.getMessageThreadId());
			node.put("freeQuotaOnly", source.isFreeQuotaOnly());
		}

		return serialized;
	}

}
