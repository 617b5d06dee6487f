/*
 * Reads a page of messages. The "textMessageInfos" array is decoded element by element with
 * TextMessageInfoDeserializer via JsonFields.readArray, and "hasNext" is read as a boolean, both
 * with the same options.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.TextMessageGetResponse;
import com.dramezo.api.dto.TextMessageInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 메시지 조회 요청에 대한 응답을 읽는다.
 */
public class TextMessageGetResponseDeserializer implements Deserializer {

	public static final TextMessageGetResponseDeserializer INSTANCE = new TextMessageGetResponseDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readTextMessageGetResponse(root, options);
	}

	public TextMessageGetResponse readTextMessageGetResponse(JsonNode root, DeserializeOptions options)
			throws JsonProcessingException {
		if (root == null || root.isNull()) {
			return null;
		}
		// A non-object root, such as a bare array of messages, is not accepted as a shortcut: it
		// throws under strictFormat and yields null otherwise.
		if (!root.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct TextMessageGetResponse object with "
						+ root.getNodeType(), root.asText(), TextMessageGetResponse.class);
			} else {
				return null;
			}
		}

		ObjectNode node = (ObjectNode) root;
		// The array comes first in constructor order, then hasNext.
		return new TextMessageGetResponse(
				// textMessageInfos
				JsonFields.readArray(node, "textMessageInfos", TextMessageInfo[].class,
						TextMessageInfoDeserializer.INSTANCE, options),
				JsonFields.readBoolean(node, "hasNext", options));
	}
}
