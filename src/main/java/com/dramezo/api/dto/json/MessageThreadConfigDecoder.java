/*
 * Decodes MessageThreadConfig from two boxed boolean keys, notificationEnanbled and
 * notificationEnabled, read independently; they are the same two keys MessageThreadConfigEncoder
 * writes.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MessageThreadConfig;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageThreadConfigDecoder implements Deserializer {

	public static final MessageThreadConfigDecoder INSTANCE = new MessageThreadConfigDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		return decodeMessageThreadConfig(rootNode, options);
	}

	public MessageThreadConfig decodeMessageThreadConfig(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		if (!rootNode.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct MessageThreadConfig object with " + rootNode.getNodeType(),
						rootNode.asText(), MessageThreadConfig.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		return new MessageThreadConfig(
				JsonFields.readBoxedBoolean(node, "notificationEnanbled", options),
				JsonFields.readBoxedBoolean(node, "notificationEnabled", options)
				);
	}

}
