/*
 * Writes a MessageThreadConfig as a JSON object with both notificationEnanbled and
 * notificationEnabled, the keys MessageThreadConfigDecoder reads.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MessageThreadConfig;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageThreadConfigEncoder implements Serializer<MessageThreadConfig> {

	public static final MessageThreadConfigEncoder INSTANCE = new MessageThreadConfigEncoder();

	@Override
	public JsonNode serialize(final MessageThreadConfig value, final JsonNodeFactory nodeFactory, final SerializeOptions options)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		// Both keys are written on every call, each from its own getter, so a reader looking for
		// either name finds it.
		final ObjectNode node = nodeFactory.objectNode();
		node.put("notificationEnanbled", value.isNotificationEnanbled());
		node.put("notificationEnabled", value.isNotificationEnabled());
		return node;
	}

}
