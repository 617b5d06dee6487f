/*
 * Converts an AttractedFriendRequest into a JSON object with attractionId and freeQuotaOnly, or
 * into a JSON null node when the request is null; the options argument is not read.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.AttractedFriendRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AttractedFriendRequestSerializer implements Serializer<AttractedFriendRequest> {

	public static final AttractedFriendRequestSerializer INSTANCE = new AttractedFriendRequestSerializer();
	
	@Override
	public JsonNode serialize(AttractedFriendRequest source, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
		// Starts as null and is assigned in both branches, so the single return hands back a node
		// built from the factory.
		JsonNode serialized = null;
		
		if (source == null) {
			serialized = factory.nullNode();
		} else {
			ObjectNode node = factory.objectNode();
			serialized = node;
			
			node.put("attractionId", source.getAttractionId());
			node.put("freeQuotaOnly", source.getFreeQuotaOnly());
		}

		return serialized;
	}

}
