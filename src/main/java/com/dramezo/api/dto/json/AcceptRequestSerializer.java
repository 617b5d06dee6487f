/*
 * Turns a VideoCallFinishRequest into a Jackson object node holding its messageThreadId and
 * messageSeqNo, or into a JSON null node when the request is null; the options argument is not
 * read.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.VideoCallFinishRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AcceptRequestSerializer implements Serializer<VideoCallFinishRequest> {

	/**
	 * One shared instance is enough because the class keeps no state between calls.
	 */
	public static final AcceptRequestSerializer INSTANCE = new AcceptRequestSerializer();
	
	@Override
	public JsonNode serialize(VideoCallFinishRequest source, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
		JsonNode serialized = null;
		
		// A null request still yields a node, built by the factory, so the caller never gets a
		// Java null back from this method.
		if (source == null) {
			serialized = factory.nullNode();
		} else {
			ObjectNode node = factory.objectNode();
			serialized = node;
			
			node.put("messageThreadId", source.getMessageThreadId());
			node.put("messageSeqNo", source.getMessageSeqNo());
		}

		return serialized;
	}

}
