/*
 * Maps a JSON object to a BlockingInfo with four string fields and a nested location. Java null
 * and JSON null both map to null, and any other non-object node maps to null or
 * InvalidFormatException according to context.strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.BlockingInfo;
import com.dramezo.api.dto.Location;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Builds BlockingInfo from a JSON object; the nested "location" is read through
 * LocationDeserializer.INSTANCE.
 */
public class BlockingInfoDeserializer implements Deserializer {

	/**
	 * This field is lower-case instance, while the nested reader it uses is spelled INSTANCE.
	 */
	public static final BlockingInfoDeserializer instance = new BlockingInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return fromJson(node, context);
	}

	public BlockingInfo fromJson(JsonNode jsonValue, DeserializeOptions context) throws JsonProcessingException {
		if (jsonValue == null || jsonValue.isNull()) {
			return null;
		}

		if (!jsonValue.isObject()) {
			if (!context.strictFormat) {
				return null;
			}

			throw new InvalidFormatException("cannot construct BlockingInfo object with " + jsonValue.getNodeType(), jsonValue.asText(), BlockingInfo.class);
		}

		ObjectNode jsonObject = (ObjectNode)jsonValue;
		
		// The four leading strings are positional: blockingId, blockedUserSimpleName, gender,
		// smallProfileImageUrl. Swapping keys compiles without error, so keep the BlockingInfo
		// constructor order.
		BlockingInfo results = new BlockingInfo(JsonFields.readString(jsonObject, "blockingId", context), 
		JsonFields.readString(jsonObject, "blockedUserSimpleName", context), 
		JsonFields.readString(jsonObject, "gender", context), 
		JsonFields.readString(jsonObject, "smallProfileImageUrl", context), 
		JsonFields.readObject(jsonObject, "location", Location.class, LocationDeserializer.INSTANCE, context));

		return results;
	}

	
}
