/*
 * Parses a video call created payload into a VideoCallCreatedEvent from a messageThreadId string
 * and a nested videoCallInfo object, which is delegated to VideoCallInfoDeserializer. A null or
 * JSON null source returns null; other non-object input returns null or throws, depending on
 * strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.VideoCallInfo;
import com.dramezo.api.event.broker.VideoCallCreatedEvent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VideoCallCreatedDeserializer implements Deserializer{

	public static final VideoCallCreatedDeserializer INSTANCE = new VideoCallCreatedDeserializer();
	
	@Override
	public Object deserialize(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		return parseVideoCallCreated(source, options);
	}
	
	public VideoCallCreatedEvent parseVideoCallCreated(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		VideoCallCreatedEvent target = null;
		
		if (source != null && !source.isNull()) {
			if (source.isObject()) {
				ObjectNode node = (ObjectNode) source;
				String __messageThreadId = JsonFields.readString(node, "messageThreadId", options);
				// The same options object is passed along for the nested videoCallInfo read.
				VideoCallInfo __videoCallInfo = JsonFields.readObject(node, "videoCallInfo", VideoCallInfo.class, VideoCallInfoDeserializer.INSTANCE, options);
				target = new VideoCallCreatedEvent(__messageThreadId, __videoCallInfo);
			} else if (options.strictFormat) {
				// Thrown only under strictFormat, for a node that is present but not an object.
				throw new InvalidFormatException("cannot construct VideoCallCreated object with " + source.getNodeType(), source.asText(), VideoCallCreatedEvent.class);
			}
		}
		
		return target;
	}

}
