/*
 * Writes a TextChatRequest as an ObjectNode with "matchId", "message", "notTranslate", "type" and
 * "messageUid" in that order, or as a JSON null node when the request is null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.TextChatRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 메시지 전송 요청을 쓴다.
 */
public class TextChatRequestSerializer implements Serializer<TextChatRequest> {

	public static final TextChatRequestSerializer INSTANCE = new TextChatRequestSerializer();

	@Override
	public JsonNode serialize(TextChatRequest input, JsonNodeFactory nodeFactory, SerializeOptions options)
			throws JsonProcessingException {
		if (input == null) {
			return nodeFactory.nullNode();
		}

		// Each put picks its Jackson overload from the getter's declared type, and options is not
		// consulted, so every key is written on each call.
		ObjectNode node = nodeFactory.objectNode();
		node.put("matchId", input.getMatchId());
		node.put("message", input.getMessage());
		node.put("notTranslate", input.getNotTranslate());
		node.put("type", input.getType());
		node.put("messageUid", input.getMessageUid());
		return node;
	}
}
