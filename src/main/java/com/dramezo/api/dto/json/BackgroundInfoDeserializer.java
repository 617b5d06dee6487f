/*
 * Reads a BackgroundInfo from a JSON object with the string fields "type" and "value", both taken
 * through JsonFields.readString with the caller's options.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.BackgroundInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class BackgroundInfoDeserializer implements Deserializer {

	/**
	 * This field is named INSTANCE in upper case, unlike the lower-case instance fields on the
	 * neighbouring deserializers, so callers must use this spelling.
	 */
	public static final BackgroundInfoDeserializer INSTANCE = new BackgroundInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return fromJson(node, context);
	}

	public BackgroundInfo fromJson(JsonNode jsonValue, DeserializeOptions context) throws JsonProcessingException {
		if (jsonValue == null || jsonValue.isNull()) {
			return null;
		}

		// For a number such as 5, this returns null when strictFormat is off. With it on, the
		// exception message ends in NUMBER.
		if (!jsonValue.isObject()) {
			if (!context.strictFormat) {
				return null;
			}

			throw new InvalidFormatException("cannot construct BackgroundInfo object with " + jsonValue.getNodeType(), jsonValue.asText(), BackgroundInfo.class);
		}

		ObjectNode jsonObject = (ObjectNode)jsonValue;
		
		BackgroundInfo results = new BackgroundInfo(JsonFields.readString(jsonObject, "type", context), 
		JsonFields.readString(jsonObject, "value", context));

		return results;
	}

	
}
