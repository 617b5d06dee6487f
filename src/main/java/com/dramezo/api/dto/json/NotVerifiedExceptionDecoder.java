/*
 * Rebuilds a NotVerifiedException from a JSON object holding a reason string, using the same null
 * and shape checks as NotFriendExceptionDecoder.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.NotVerifiedException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class NotVerifiedExceptionDecoder implements Deserializer {

	public static final NotVerifiedExceptionDecoder INSTANCE = new NotVerifiedExceptionDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		return decodeNotVerifiedException(rootNode, options);
	}

	public NotVerifiedException decodeNotVerifiedException(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		// A null reference and a JSON null are treated alike and return null before the
		// strictFormat flag is consulted.
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		if (!rootNode.isObject()) {
			if (options.strictFormat) {
				// Example: with strictFormat set, an array payload throws with ARRAY in the
				// message; without it the method returns null.
				throw new InvalidFormatException("cannot construct NotVerifiedException object with " + rootNode.getNodeType(),
						rootNode.asText(), NotVerifiedException.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		return new NotVerifiedException(
				JsonFields.readString(node, "reason", options)
				);
	}

}
