/*
 * Writes a VideoCallStartRequest2 as a JSON object with messageThreadId and messageSeqNo, or as a
 * JSON null node when it is null; the options go unused.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.VideoCallStartRequest2;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VideoCallStatusRequestSerializer implements Serializer<VideoCallStartRequest2> {

	public static final VideoCallStatusRequestSerializer INSTANCE = new VideoCallStatusRequestSerializer();
	
	@Override
	public JsonNode serialize(VideoCallStartRequest2 source, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
		JsonNode serialized = null;
		
		if (source == null) {
			serialized = factory.nullNode();
		} else {
			ObjectNode node = factory.objectNode();
			serialized = node;
			
			node.put("messageThreadId", source.getMessageThreadId());
			// The output has the same two keys that AcceptRequestSerializer and
			// VideoCallHangupRequestSerializer produce.
			node.put("messageSeqNo", source.getMessageSeqNo());
		}

		return serialized;
	}

}
