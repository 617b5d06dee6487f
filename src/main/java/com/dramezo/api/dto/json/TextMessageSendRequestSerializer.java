/*
 * Writes a TextMessageSendRequest as an ObjectNode with "messageThreadId", "messageUid",
 * "messageContent" and "notTranslate", or as a JSON null node when the request is null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.TextMessageSendRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 메시지 전송 요청을 쓴다.
 */
public class TextMessageSendRequestSerializer implements Serializer<TextMessageSendRequest> {

	public static final TextMessageSendRequestSerializer INSTANCE = new TextMessageSendRequestSerializer();

	@Override
	public JsonNode serialize(TextMessageSendRequest input, JsonNodeFactory nodeFactory, SerializeOptions options)
			throws JsonProcessingException {
		if (input == null) {
			return nodeFactory.nullNode();
		}

		// The thread id and message uid are written before the content, and ObjectNode keeps that
		// insertion order in the output; options does not change which keys are written.
		ObjectNode node = nodeFactory.objectNode();
		node.put("messageThreadId", input.getMessageThreadId());
		node.put("messageUid", input.getMessageUid());
		node.put("messageContent", input.getMessageContent());
		node.put("notTranslate", input.getNotTranslate());
		return node;
	}
}
