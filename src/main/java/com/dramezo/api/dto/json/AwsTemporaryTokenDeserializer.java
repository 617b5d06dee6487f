/*
 * Builds an AwsTemporaryToken from a JSON object holding three credential strings and an
 * "expirationDate" read with JsonFields.readDate. Null or JSON null gives null, and any other
 * non-object node gives null or InvalidFormatException depending on context.strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.AwsTemporaryToken;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AwsTemporaryTokenDeserializer implements Deserializer {

	public static final AwsTemporaryTokenDeserializer instance = new AwsTemporaryTokenDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return fromJson(node, context);
	}

	public AwsTemporaryToken fromJson(JsonNode jsonValue, DeserializeOptions context) throws JsonProcessingException {
		if (jsonValue == null || jsonValue.isNull()) {
			return null;
		}

		if (!jsonValue.isObject()) {
			if (!context.strictFormat) {
				return null;
			}

			// jsonValue.asText() supplies the rejected value to the exception.
			throw new InvalidFormatException("cannot construct AwsTemporaryToken object with " + jsonValue.getNodeType(), jsonValue.asText(), AwsTemporaryToken.class);
		}

		ObjectNode jsonObject = (ObjectNode)jsonValue;
		
		// The three strings are positional in the order accessKeyId, secretAccessKey,
		// sessionToken. A swap still compiles, so match the AwsTemporaryToken constructor when
		// editing.
		AwsTemporaryToken results = new AwsTemporaryToken(JsonFields.readString(jsonObject, "accessKeyId", context), 
		JsonFields.readString(jsonObject, "secretAccessKey", context), 
		JsonFields.readString(jsonObject, "sessionToken", context), 
		JsonFields.readDate(jsonObject, "expirationDate", context));

		return results;
	}

	
}
