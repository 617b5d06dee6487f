/*
 * Encodes a MessageGetRequest as a JSON object of five fields: messageThreadId, prevMessageSeqNo,
 * direction, maxMessages and noAck; a null request becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MessageGetRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageGetRequestEncoder implements Serializer<MessageGetRequest> {

	public static final MessageGetRequestEncoder INSTANCE = new MessageGetRequestEncoder();

	@Override
	public JsonNode serialize(final MessageGetRequest value, final JsonNodeFactory nodeFactory, final SerializeOptions options)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		// The puts run in a fixed order that ObjectNode keeps on output; each put picks its
		// overload from the getter's type, so the JSON value kinds follow those getters.
		final ObjectNode node = nodeFactory.objectNode();
		node.put("messageThreadId", value.getMessageThreadId());
		node.put("prevMessageSeqNo", value.getPrevMessageSeqNo());
		node.put("direction", value.getDirection());
		node.put("maxMessages", value.getMaxMessages());
		node.put("noAck", value.getNoAck());
		return node;
	}

}
