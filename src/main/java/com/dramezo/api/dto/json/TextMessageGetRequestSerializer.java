/*
 * Writes a TextMessageGetRequest as an ObjectNode carrying "messageThreadId", "prevMessageSeqNo",
 * "direction", "maxMessages" and "noAck", or as a JSON null node for a null request.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.TextMessageGetRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 메시지 조회 요청을 쓴다.
 */
public class TextMessageGetRequestSerializer implements Serializer<TextMessageGetRequest> {

	public static final TextMessageGetRequestSerializer INSTANCE = new TextMessageGetRequestSerializer();

	@Override
	public JsonNode serialize(TextMessageGetRequest input, JsonNodeFactory nodeFactory, SerializeOptions options)
			throws JsonProcessingException {
		if (input == null) {
			return nodeFactory.nullNode();
		}

		// Keys come out in put order because ObjectNode preserves insertion order; the JSON type
		// of each value follows the getter's declared type through the matching put overload.
		ObjectNode node = nodeFactory.objectNode();
		node.put("messageThreadId", input.getMessageThreadId());
		node.put("prevMessageSeqNo", input.getPrevMessageSeqNo());
		node.put("direction", input.getDirection());
		node.put("maxMessages", input.getMaxMessages());
		node.put("noAck", input.getNoAck());
		return node;
	}
}
