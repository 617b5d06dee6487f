/*
 * Encodes a message report as JSON: thread id, sequence number, friend id, a nested fileInfo
 * object and reportType; a null report becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MessageReportRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageReportRequestEncoder implements Serializer<MessageReportRequest> {

	public static final MessageReportRequestEncoder INSTANCE = new MessageReportRequestEncoder();

	@Override
	public JsonNode serialize(final MessageReportRequest value, final JsonNodeFactory nodeFactory, final SerializeOptions options)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		final ObjectNode node = nodeFactory.objectNode();
		node.put("messageThreadId", value.getMessageThreadId());
		node.put("messageSeqNo", value.getMessageSeqNo());
		node.put("friendId", value.getFriendId());
		// fileInfo is encoded by FileInfoSerializer through JsonFields.serialize and the resulting
		// JsonNode is attached under the key; options are passed down so the nested object is
		// written with the same settings.
		node.put("fileInfo", JsonFields.serialize(value.getFileInfo(), nodeFactory, FileInfoSerializer.INSTANCE, options));
		node.put("reportType", value.getReportType());
		return node;
	}

}
