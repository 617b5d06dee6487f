/*
 * Reads a JsonNode into a PollSendImageResultResponse, with the same null, non-object and
 * strictFormat handling as the other deserializers here, then builds the result from the boolean
 * "sent" and a nested "messageInfo" object.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.PollSendImageResultResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 이미지 전송 결과를 읽는 디시리얼라이저.
 */
public class SendImageResultDeserializer implements Deserializer {

	public static final SendImageResultDeserializer INSTANCE = new SendImageResultDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readSendImageResult(root, options);
	}

	public PollSendImageResultResponse readSendImageResult(JsonNode root, DeserializeOptions options)
			throws JsonProcessingException {
		if (root == null || root.isNull()) {
			return null;
		}
		if (!root.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct SendImageResult object with " + root.getNodeType(),
						root.asText(), PollSendImageResultResponse.class);
			} else {
				return null;
			}
		}

		ObjectNode node = (ObjectNode) root;
		// Constructor order is sent first, then messageInfo; the nested object is handed to
		// JsonFields.readObject together with MessageInfoDecoder.INSTANCE, and the same options
		// are passed on to it.
		return new PollSendImageResultResponse(JsonFields.readBoolean(node, "sent", options),
				// messageInfo
				JsonFields.readObject(node, "messageInfo", MessageInfo.class, MessageInfoDecoder.INSTANCE, options));
	}
}
