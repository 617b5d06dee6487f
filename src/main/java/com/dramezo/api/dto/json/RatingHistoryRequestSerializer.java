/*
 * Writes a RatingListRequest as a JSON object with "cursor", "size" and "ratingType" keys. A null
 * request becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.RatingListRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RatingHistoryRequestSerializer implements Serializer<RatingListRequest> {

	/**
	 * The class name says rating history, but its type parameter is RatingListRequest, so this
	 * INSTANCE serializes that type.
	 */
	@SuppressWarnings("hiding")
	public static final RatingHistoryRequestSerializer INSTANCE = new RatingHistoryRequestSerializer();
	
	@Override
	public JsonNode serialize(RatingListRequest value, JsonNodeFactory factory, SerializeOptions context) throws JsonProcessingException {
		if (value == null) {
			return factory.nullNode();
		} else {
			ObjectNode result = factory.objectNode();
			
			result.put("cursor", value.getCursor());
			result.put("size", value.getSize());
			result.put("ratingType", value.getRatingType());
			
			return result;
		}
	}
}
