/*
 * Writes a RatingRequest as a two-key JSON object, "matchId" and "ratingType", or as a JSON null
 * node when the request is null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.RatingRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RatingRequestSerializer implements Serializer<RatingRequest> {

	@SuppressWarnings("hiding")
	public static final RatingRequestSerializer INSTANCE = new RatingRequestSerializer();
	
	@Override
	public JsonNode serialize(RatingRequest value, JsonNodeFactory factory, SerializeOptions context)
			throws JsonProcessingException {
		// The caller always receives a JsonNode, and a null input shows up as JSON null.
		if (value == null) {
			return factory.nullNode();
		} else {
			ObjectNode result = factory.objectNode();
			
			result.put("matchId", value.getMatchId());
			result.put("ratingType", value.getRatingType());
			
			return result;
		}
	}
}
