/*
 * Reads a RatingHistoryResponse from a JSON object holding a "list" of entries, a "hasNext" flag
 * and a "cursor" string. RatingUserInfoDeserializer builds each entry. A missing or JSON-null node
 * yields null; other non-object nodes yield null, or an InvalidFormatException under strictFormat.
 */
package com.dramezo.api.dto.json;

import java.util.List;

import com.dramezo.api.dto.RatingHistoryResponse;
import com.dramezo.api.dto.RatingUserInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RatingHistoryResponseDeserializer implements Deserializer {

	@SuppressWarnings("hiding")
	public static final RatingHistoryResponseDeserializer INSTANCE = new RatingHistoryResponseDeserializer();
	
	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return readRatingHistoryResponse(node, context);
	}
	
	public RatingHistoryResponse readRatingHistoryResponse(JsonNode jsonNode, DeserializeOptions context) throws JsonProcessingException {
		RatingHistoryResponse result = null;
		if (jsonNode != null && !jsonNode.isNull()) {
			if (jsonNode.isObject()) {
				ObjectNode node = (ObjectNode)jsonNode;
				// The entries sit under the key "list"; the element type and reader are
				// RatingUserInfo.class and RatingUserInfoDeserializer.INSTANCE.
				List<RatingUserInfo> ratingUserInfoList = JsonFields.readList(node, "list", RatingUserInfo.class, RatingUserInfoDeserializer.INSTANCE, context);
				// hasNext is a primitive boolean, so the response always carries true or false for
				// it.
				boolean hasNext = JsonFields.readBoolean(node, "hasNext", context);
				String cursor = JsonFields.readString(node, "cursor", context);
				
				result = new RatingHistoryResponse(ratingUserInfoList, hasNext, cursor);
			} else {
				if (context.strictFormat) {
					throw new InvalidFormatException("cannot construct RatingHistoryResponse object with " + jsonNode.getNodeType(), jsonNode.asText(), RatingHistoryResponse.class);
				}
			}
		}
		return result;
	}
}
