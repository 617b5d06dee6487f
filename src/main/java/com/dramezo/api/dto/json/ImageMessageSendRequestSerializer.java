/*
 * Writes an image message send request as a JSON object. The thread id, message uid, width and
 * height are copied directly, and the file info is nested through FileInfoSerializer. A null
 * request becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ImageMessageSendRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ImageMessageSendRequestSerializer implements Serializer<ImageMessageSendRequest> {

	public static final ImageMessageSendRequestSerializer INSTANCE = new ImageMessageSendRequestSerializer();

	@Override
	public JsonNode serialize(ImageMessageSendRequest value, JsonNodeFactory nodeFactory, SerializeOptions serializationContext)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		ObjectNode result = nodeFactory.objectNode();
		result.put("messageThreadId", value.getMessageThreadId());
		result.put("messageUid", value.getMessageUid());
		// The nested file info is serialized with the same options passed in, so the caller's
		// settings reach FileInfoSerializer too.
		result.put("fileInfo", JsonFields.serialize(value.getFileInfo(), nodeFactory, FileInfoSerializer.INSTANCE, serializationContext));
		result.put("width", value.getWidth());
		result.put("height", value.getHeight());
		return result;
	}
}
