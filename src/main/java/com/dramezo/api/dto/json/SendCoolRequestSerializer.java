/*
 * Writes a SendCoolRequest as a JSON object whose only key is "matchId", or as a JSON null node
 * when the request is null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.SendCoolRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SendCoolRequestSerializer implements Serializer<SendCoolRequest>{
	
	@SuppressWarnings("hiding")
	public static final SendCoolRequestSerializer INSTANCE = new SendCoolRequestSerializer();

	@Override
	public JsonNode serialize(SendCoolRequest value, JsonNodeFactory factory, SerializeOptions context)
			throws JsonProcessingException {
		if (value == null) {
			return factory.nullNode();
		} else {
			ObjectNode result = factory.objectNode();
			// This is the same "matchId" key that SendGiftRequestSerializer and
			// RatingRequestSerializer write.
			result.put("matchId", value.getMatchId());
			return result;
		}
	}
}
