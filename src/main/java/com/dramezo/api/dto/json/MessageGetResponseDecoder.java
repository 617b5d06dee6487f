/*
 * Decodes a page of messages: messageInfos, read as a MessageInfo array whose elements go to
 * MessageInfoDecoder, and the hasNext flag.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MessageGetResponse;
import com.dramezo.api.dto.MessageInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageGetResponseDecoder implements Deserializer {

	public static final MessageGetResponseDecoder INSTANCE = new MessageGetResponseDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		return decodeMessageGetResponse(rootNode, options);
	}

	public MessageGetResponse decodeMessageGetResponse(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		// A null reference or JSON null returns null in both modes; only a present non-object
		// value reaches the strictFormat check.
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		if (!rootNode.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct MessageGetResponse object with " + rootNode.getNodeType(),
						rootNode.asText(), MessageGetResponse.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		return new MessageGetResponse(
				JsonFields.readArray(node, "messageInfos", MessageInfo[].class, MessageInfoDecoder.INSTANCE, options),
				JsonFields.readBoolean(node, "hasNext", options)
				);
	}

}
