/*
 * Writes a VideoCallStatusQueryRequest as a JSON object with messageThreadId and messageSeqNo,
 * returning a JSON null node for a null request; the options are ignored.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.VideoCallStatusQueryRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VideoCallHangupRequestSerializer implements Serializer<VideoCallStatusQueryRequest> {

	/**
	 * A single shared instance suffices since the class has no fields.
	 */
	public static final VideoCallHangupRequestSerializer INSTANCE = new VideoCallHangupRequestSerializer();
	
	@Override
	public JsonNode serialize(VideoCallStatusQueryRequest source, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
		JsonNode serialized = null;
		
		if (source == null) {
			serialized = factory.nullNode();
		} else {
			ObjectNode node = factory.objectNode();
			serialized = node;
			
			// ObjectNode keeps insertion order, so the keys appear in the output in the order they
			// are put here.
			node.put("messageThreadId", source.getMessageThreadId());
			node.put("messageSeqNo", source.getMessageSeqNo());
		}

		return serialized;
	}

}
