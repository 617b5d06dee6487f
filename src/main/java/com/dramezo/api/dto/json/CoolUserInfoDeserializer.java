/*
 * Builds a CoolUserInfo from a JSON object that mixes strings, a nested location, a long
 * "coolPoint", a "dateCreated" date and three booleans, each read through the matching JsonFields
 * helper with the caller's options. Null or JSON null gives null; any other non-object node gives
 * null or InvalidFormatException depending on context.strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.CoolUserInfo;
import com.dramezo.api.dto.Location;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CoolUserInfoDeserializer implements Deserializer {

	/**
	 * CoolListResponseDeserializer shares this instance and passes it to readList for every entry
	 * of "list".
	 */
	public static final CoolUserInfoDeserializer instance = new CoolUserInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return fromJson(node, context);
	}

	public CoolUserInfo fromJson(JsonNode jsonValue, DeserializeOptions context) throws JsonProcessingException {
		if (jsonValue == null || jsonValue.isNull()) {
			return null;
		}

		// Under strictFormat, a string node "abc" is rejected with the message "cannot construct
		// CoolUserInfo object with STRING" and with "abc" as the value.
		if (!jsonValue.isObject()) {
			if (!context.strictFormat) {
				return null;
			}

			throw new InvalidFormatException("cannot construct CoolUserInfo object with " + jsonValue.getNodeType(), jsonValue.asText(), CoolUserInfo.class);
		}

		// The cast holds because isObject returned true above.
		ObjectNode jsonObject = (ObjectNode)jsonValue;
		
		// Eleven positional arguments, with five leading strings and three booleans, so a
		// reordering still compiles; keep constructor order. "location" goes through
		// LocationDeserializer.INSTANCE.
		CoolUserInfo results = new CoolUserInfo(JsonFields.readString(jsonObject, "coolUserId", context), 
		JsonFields.readString(jsonObject, "simpleName", context), 
		JsonFields.readString(jsonObject, "gender", context), 
		JsonFields.readString(jsonObject, "smallProfileImageUrl", context), 
		JsonFields.readString(jsonObject, "largeProfileImageUrl", context), 
		JsonFields.readObject(jsonObject, "location", Location.class, LocationDeserializer.INSTANCE, context), 
		JsonFields.readLong(jsonObject, "coolPoint", context), 
		JsonFields.readBoolean(jsonObject, "coolPointSent", context), 
		JsonFields.readDate(jsonObject, "dateCreated", context), 
		JsonFields.readBoolean(jsonObject, "giftSent", context), 
		JsonFields.readBoolean(jsonObject, "giftReceived", context));

		return results;
	}

	
}
