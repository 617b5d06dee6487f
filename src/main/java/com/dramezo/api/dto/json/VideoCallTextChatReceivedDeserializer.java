/*
 * Turns a received text chat payload into a VideoCallTextChatReceived from the thread id, a boxed
 * sequence number, originalMessage, translatedMessage and a messageUid. Each field is read by name
 * through JsonFields. A null source gives null, and a non-object node gives null or an exception
 * under strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.VideoCallTextChatReceived;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VideoCallTextChatReceivedDeserializer implements Deserializer{

	public static final VideoCallTextChatReceivedDeserializer INSTANCE = new VideoCallTextChatReceivedDeserializer();
	
	@Override
	public Object deserialize(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		return parseVideoCallTextChatReceived(source, options);
	}
	
	public VideoCallTextChatReceived parseVideoCallTextChatReceived(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		VideoCallTextChatReceived target = null;
		
		if (source != null && !source.isNull()) {
			if (source.isObject()) {
				ObjectNode node = (ObjectNode) source;
				String __messageThreadId = JsonFields.readString(node, "messageThreadId", options);
				Long __messageSeqNo = JsonFields.readBoxedLong(node, "messageSeqNo", options);
				String __originalMessage = JsonFields.readString(node, "originalMessage", options);
				String __translatedMessage = JsonFields.readString(node, "translatedMessage", options);
				String __messageUid = JsonFields.readString(node, "messageUid", options);
				// Four of the five arguments are Strings, so this order must stay in step with the
				// constructor or the message texts could be swapped without a compile error.
				target = new VideoCallTextChatReceived(__messageThreadId, __messageSeqNo, __originalMessage, __translatedMessage, __messageUid);
			} else if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct VideoCallTextChatReceived object with " + source.getNodeType(), source.asText(), VideoCallTextChatReceived.class);
			}
		}
		
		return target;
	}

}
