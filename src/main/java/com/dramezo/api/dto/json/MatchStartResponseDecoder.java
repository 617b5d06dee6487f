/*
 * Decodes a MatchStartResponse whose only content is the updatedItems list, each element passed to
 * InventoryItemDeserializer by JsonFields.readList.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.MatchStartResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchStartResponseDecoder implements Deserializer {

	public static final MatchStartResponseDecoder INSTANCE = new MatchStartResponseDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		return decodeMatchStartResponse(rootNode, options);
	}

	public MatchStartResponse decodeMatchStartResponse(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		// Anything that is not a JSON object, such as an array or a bare string, throws
		// InvalidFormatException in strict mode with the node type in the message; otherwise it
		// decodes to null.
		if (!rootNode.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct MatchStartResponse object with " + rootNode.getNodeType(),
						rootNode.asText(), MatchStartResponse.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		// Uses readList rather than readArray, so the field arrives as a list of InventoryItem.
		return new MatchStartResponse(
				JsonFields.readList(node, "updatedItems", InventoryItem.class, InventoryItemDeserializer.INSTANCE, options)
				);
	}

}
