/*
 * Reads a speech API token record from a JSON object: the token string, an expiration date through
 * readDate and the remaining time in seconds through readInt. A null node or a JSON null gives
 * null. Any other non-object node gives null, or an InvalidFormatException when strictFormat is
 * set.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.GoogleSpeechApiTokenInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GoogleSpeechApiTokenInfoDeserializer implements Deserializer {

	public static final GoogleSpeechApiTokenInfoDeserializer INSTANCE = new GoogleSpeechApiTokenInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return parse(node, context);
	}

	public GoogleSpeechApiTokenInfo parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		} else if (!node.isObject()) {
			if (context.strictFormat) {
				throw new InvalidFormatException("cannot construct GoogleSpeechApiTokenInfo object with " + node.getNodeType(), node.asText(),
						GoogleSpeechApiTokenInfo.class);
			} else {
				return null;
			}
		} else {
			ObjectNode o = (ObjectNode) node;
			GoogleSpeechApiTokenInfo value = new GoogleSpeechApiTokenInfo(
				JsonFields.readString(o, "token", context),
				JsonFields.readDate(o, "expirationDate", context),
				JsonFields.readInt(o, "remainingTimeSeconds", context)
			);
			return value;
		}
	}
}
