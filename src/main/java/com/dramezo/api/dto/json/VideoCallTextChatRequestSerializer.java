/*
 * Serializes an outgoing video call text chat message into one flat JSON object with
 * messageThreadId, messageSeqNo, message, notTranslate and messageUid. A null request becomes a
 * JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.VideoCallTextChatRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VideoCallTextChatRequestSerializer implements Serializer<VideoCallTextChatRequest> {

	public static final VideoCallTextChatRequestSerializer INSTANCE = new VideoCallTextChatRequestSerializer();
	
	@Override
	public JsonNode serialize(VideoCallTextChatRequest source, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
		JsonNode serialized = null;
		
		if (source == null) {
			serialized = factory.nullNode();
		} else {
			ObjectNode node = factory.objectNode();
			serialized = node;
			
			node.put("messageThreadId", source.getMessageThreadId());
			node.put("messageSeqNo", source.getMessageSeqNo());
			node.put("message", source.getMessage());
			node.put("notTranslate", source.getNotTranslate());
			// VideoCallTextChatReceivedDeserializer reads a key of the same name, messageUid, from
			// incoming messages.
			node.put("messageUid", source.getMessageUid());
		}

		return serialized;
	}

}
