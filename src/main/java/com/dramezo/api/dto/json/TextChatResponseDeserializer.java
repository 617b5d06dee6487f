/*
 * Reads a JsonNode into a TextChatResponse built from the "translatedMessage" and "messageUid"
 * strings, with the translated text first.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.TextChatResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 메시지 전송 요청에 대한 응답을 읽는다.
 */
public class TextChatResponseDeserializer implements Deserializer {

	public static final TextChatResponseDeserializer INSTANCE = new TextChatResponseDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readTextChatResponse(root, options);
	}

	public TextChatResponse readTextChatResponse(JsonNode root, DeserializeOptions options)
			throws JsonProcessingException {
		// Both a missing node and a JSON null node give null before options is looked at, so
		// strictFormat never turns a null body into an error.
		if (root == null || root.isNull()) {
			return null;
		}
		if (!root.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct TextChatResponse object with " + root.getNodeType(),
						root.asText(), TextChatResponse.class);
			} else {
				return null;
			}
		}

		// Keys other than the two read below are ignored.
		ObjectNode node = (ObjectNode) root;
		return new TextChatResponse(JsonFields.readString(node, "translatedMessage", options),
				JsonFields.readString(node, "messageUid", options));
	}
}
