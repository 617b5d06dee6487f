/*
 * Reads a SendGiftResponse from a JSON object: a list of updated inventory items, each built by
 * InventoryItemDeserializer, plus the cool point values before and after. A missing or JSON-null
 * node yields null; other non-object nodes yield null, or an InvalidFormatException under
 * strictFormat.
 */
package com.dramezo.api.dto.json;

import java.util.List;

import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.SendGiftResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SendGiftResponseDeserializer implements Deserializer {

	@SuppressWarnings("hiding")
	public static final SendGiftResponseDeserializer INSTANCE = new SendGiftResponseDeserializer();
	
	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return readSendGiftResponse(node, context);
	}
	
	public SendGiftResponse readSendGiftResponse(JsonNode jsonNode, DeserializeOptions context) throws JsonProcessingException {
		SendGiftResponse result = null;
		if (jsonNode != null && !jsonNode.isNull()) {
			if (jsonNode.isObject()) {
				ObjectNode node = (ObjectNode)jsonNode;
				// The element type and reader for "updatedItems" are InventoryItem.class and
				// InventoryItemDeserializer.INSTANCE.
				List<InventoryItem> updatedItems = JsonFields.readList(node, "updatedItems", InventoryItem.class, InventoryItemDeserializer.INSTANCE, context);
				// The two point values are read separately as boxed Long and passed on as given;
				// no difference between them is computed here.
				Long beforeCoolPoint = JsonFields.readLong(node, "beforeCoolPoint", context);
				Long afterCoolPoint = JsonFields.readLong(node, "afterCoolPoint", context);
				
				result = new SendGiftResponse(updatedItems, beforeCoolPoint, afterCoolPoint);
			} else {
				if (context.strictFormat) {
					// For example, a top-level JSON string returns null when strictFormat is
					// false, and throws naming STRING when it is true.
					throw new InvalidFormatException("cannot construct SendGiftResponse object with " + jsonNode.getNodeType(), jsonNode.asText(), SendGiftResponse.class);
				}
			}
		}
		return result;
	}
}
