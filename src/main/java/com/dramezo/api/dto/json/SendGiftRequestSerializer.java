/*
 * Writes a SendGiftRequest as a JSON object of "matchId", "productId" and "serialNo". A null
 * request becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.SendGiftRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SendGiftRequestSerializer implements Serializer<SendGiftRequest> {

	@SuppressWarnings("hiding")
	public static final SendGiftRequestSerializer INSTANCE = new SendGiftRequestSerializer();
	
	@Override
	public JsonNode serialize(SendGiftRequest value, JsonNodeFactory factory, SerializeOptions context) throws JsonProcessingException {
		if (value == null) {
			return factory.nullNode();
		} else {
			ObjectNode result = factory.objectNode();
			
			// The three keys appear in this order because ObjectNode keeps insertion order. Unlike
			// SendCoolRequestSerializer, this request also names the product and a serial number.
			result.put("matchId", value.getMatchId());
			result.put("productId", value.getProductId());
			result.put("serialNo", value.getSerialNo());
			
			return result;
		}
	}
}
