/*
 * Reads a JsonNode into the TextChatReceived event from four string keys: "matchId",
 * "originalMessage", "translatedMessage" and "messageUid". Absent or JSON null input gives null;
 * other non-object input gives null or, under strictFormat, an InvalidFormatException.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.TextChatReceived;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 수신한 텍스트 채팅 메시지를 읽는다.
 */
public class TextChatReceivedDeserializer implements Deserializer {

	public static final TextChatReceivedDeserializer INSTANCE = new TextChatReceivedDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readTextChatReceived(root, options);
	}

	public TextChatReceived readTextChatReceived(JsonNode root, DeserializeOptions options)
			throws JsonProcessingException {
		if (root == null || root.isNull()) {
			return null;
		}
		if (!root.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct TextChatReceived object with " + root.getNodeType(),
						root.asText(), TextChatReceived.class);
			} else {
				return null;
			}
		}

		ObjectNode node = (ObjectNode) root;
		// All four arguments are strings, so the compiler cannot catch a swap; the original text
		// comes before its translation, and messageUid is last.
		return new TextChatReceived(JsonFields.readString(node, "matchId", options),
				JsonFields.readString(node, "originalMessage", options),
				JsonFields.readString(node, "translatedMessage", options),
				JsonFields.readString(node, "messageUid", options));
	}
}
