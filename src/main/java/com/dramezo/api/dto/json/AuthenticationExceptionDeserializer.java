/*
 * Turns a JSON object into an AuthenticationException whose one constructor argument is the
 * "reason" string, read through JsonFields with the caller's options.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.AuthenticationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AuthenticationExceptionDeserializer implements Deserializer {

	/**
	 * The class keeps no fields, so this one shared instance carries no state between calls.
	 */
	public static final AuthenticationExceptionDeserializer instance = new AuthenticationExceptionDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return fromJson(node, context);
	}

	public AuthenticationException fromJson(JsonNode jsonValue, DeserializeOptions context) throws JsonProcessingException {
		if (jsonValue == null || jsonValue.isNull()) {
			return null;
		}

		// A non-object node such as the string "x" yields null when strictFormat is false. When it
		// is true, the message reads "cannot construct AuthenticationException object with
		// STRING".
		if (!jsonValue.isObject()) {
			if (!context.strictFormat) {
				return null;
			}

			throw new InvalidFormatException("cannot construct AuthenticationException object with " + jsonValue.getNodeType(), jsonValue.asText(), AuthenticationException.class);
		}

		ObjectNode jsonObject = (ObjectNode)jsonValue;
		
		AuthenticationException results = new AuthenticationException(JsonFields.readString(jsonObject, "reason", context));

		return results;
	}

	
}
