/*
 * Turns a JSON object into a BadCredentialsException built from its "reason" string. Null input
 * gives null, and a non-object is either dropped or rejected according to context.strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.BadCredentialsException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class BadCredentialsExceptionDeserializer implements Deserializer {

	/**
	 * The class holds no state, so this one instance can be passed wherever a Deserializer is
	 * needed.
	 */
	public static final BadCredentialsExceptionDeserializer instance = new BadCredentialsExceptionDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return fromJson(node, context);
	}

	public BadCredentialsException fromJson(JsonNode jsonValue, DeserializeOptions context) throws JsonProcessingException {
		if (jsonValue == null || jsonValue.isNull()) {
			return null;
		}

		if (!jsonValue.isObject()) {
			if (!context.strictFormat) {
				return null;
			}

			throw new InvalidFormatException("cannot construct BadCredentialsException object with " + jsonValue.getNodeType(), jsonValue.asText(), BadCredentialsException.class);
		}

		ObjectNode jsonObject = (ObjectNode)jsonValue;
		
		// Only "reason" is read; any other keys in the object are ignored here.
		BadCredentialsException results = new BadCredentialsException(JsonFields.readString(jsonObject, "reason", context));

		return results;
	}

	
}
