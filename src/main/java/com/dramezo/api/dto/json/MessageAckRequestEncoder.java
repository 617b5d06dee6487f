/*
 * Encodes a MessageAckRequest as a JSON object holding the thread id and the sequence number being
 * acknowledged; a null request yields a JSON null node instead of an empty object.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MessageAckRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageAckRequestEncoder implements Serializer<MessageAckRequest> {

	public static final MessageAckRequestEncoder INSTANCE = new MessageAckRequestEncoder();

	@Override
	public JsonNode serialize(final MessageAckRequest value, final JsonNodeFactory nodeFactory, final SerializeOptions options)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		// Keys appear in insertion order: messageThreadId first, then messageSeqNo.
		final ObjectNode node = nodeFactory.objectNode();
		node.put("messageThreadId", value.getMessageThreadId());
		node.put("messageSeqNo", value.getMessageSeqNo());
		return node;
	}

}
