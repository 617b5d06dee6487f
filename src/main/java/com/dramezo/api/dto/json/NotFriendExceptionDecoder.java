/*
 * Rebuilds a NotFriendException from a JSON object, taking only its reason string; null input
 * gives null, and non-object input gives null or throws under strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.NotFriendException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class NotFriendExceptionDecoder implements Deserializer {

	public static final NotFriendExceptionDecoder INSTANCE = new NotFriendExceptionDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		return decodeNotFriendException(rootNode, options);
	}

	public NotFriendException decodeNotFriendException(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		if (!rootNode.isObject()) {
			// In lenient mode a non-object payload yields null instead of an exception object, so
			// callers must handle a null result.
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct NotFriendException object with " + rootNode.getNodeType(),
						rootNode.asText(), NotFriendException.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		return new NotFriendException(
				JsonFields.readString(node, "reason", options)
				);
	}

}
