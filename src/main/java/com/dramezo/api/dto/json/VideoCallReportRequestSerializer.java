/*
 * Serializes a VideoCallReportRequest into a JSON object with the thread id, sequence number and
 * report type, plus a nested fileInfo object produced by FileInfoSerializer. A null request
 * becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.VideoCallReportRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VideoCallReportRequestSerializer implements Serializer<VideoCallReportRequest> {

	public static final VideoCallReportRequestSerializer INSTANCE = new VideoCallReportRequestSerializer();
	
	@Override
	public JsonNode serialize(VideoCallReportRequest source, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
		JsonNode serialized = null;
		
		if (source == null) {
			serialized = factory.nullNode();
		} else {
			ObjectNode node = factory.objectNode();
			serialized = node;
			
			// The key is spelled messageThreadID here, with a capital D, where the other video
			// call serializers in this package write messageThreadId.
			node.put("messageThreadID", source.getMessageThreadId());
			node.put("messageSeqNo", source.getMessageSeqNo());
			// The nested object is built through JsonFields.serialize with the same factory and
			// options.
			node.put("fileInfo", JsonFields.serialize(source.getFileInfo(), factory, FileInfoSerializer.INSTANCE, options));
			node.put("reportType", source.getReportType());
		}

		return serialized;
	}

}
