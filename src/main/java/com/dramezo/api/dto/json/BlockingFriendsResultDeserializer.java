/*
 * Builds a BlockingFriendsResult from three string lists in a JSON object: "blockedFriends",
 * "failedBlockFriends" and "remains". Each is read by JsonFields.readList with
 * JsonFields.STRING_DESERIALIZER for the elements.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.BlockingFriendsResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class BlockingFriendsResultDeserializer implements Deserializer {

	public static final BlockingFriendsResultDeserializer instance = new BlockingFriendsResultDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return fromJson(node, context);
	}

	public BlockingFriendsResult fromJson(JsonNode jsonValue, DeserializeOptions context) throws JsonProcessingException {
		if (jsonValue == null || jsonValue.isNull()) {
			return null;
		}

		// Non-object input, such as an array, returns null unless strictFormat is set.
		if (!jsonValue.isObject()) {
			if (!context.strictFormat) {
				return null;
			}

			throw new InvalidFormatException("cannot construct BlockingFriendsResult object with " + jsonValue.getNodeType(), jsonValue.asText(), BlockingFriendsResult.class);
		}

		ObjectNode jsonObject = (ObjectNode)jsonValue;
		
		// All three lists have the element type String, so only the constructor's parameter order
		// checks their order here; keep blockedFriends, failedBlockFriends, remains in that
		// sequence. The same context is passed to each readList call.
		BlockingFriendsResult results = new BlockingFriendsResult(JsonFields.readList(jsonObject, "blockedFriends", String.class, JsonFields.STRING_DESERIALIZER, context), 
		JsonFields.readList(jsonObject, "failedBlockFriends", String.class, JsonFields.STRING_DESERIALIZER, context), 
		JsonFields.readList(jsonObject, "remains", String.class, JsonFields.STRING_DESERIALIZER, context));

		return results;
	}

	
}
