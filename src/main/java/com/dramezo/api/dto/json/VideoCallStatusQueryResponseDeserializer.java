/*
 * Parses a video call status query response into a VideoCallStatusQueryResponse holding
 * messageThreadId, messageSeqNo, state and secondsElapsedSinceCreation. Both numbers are read into
 * Long, so they can be null on the result. Non-object input returns null, or throws under
 * strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.VideoCallStatusQueryResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VideoCallStatusQueryResponseDeserializer implements Deserializer{

	public static final VideoCallStatusQueryResponseDeserializer INSTANCE = new VideoCallStatusQueryResponseDeserializer();
	
	@Override
	public Object deserialize(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		return parseVideoCallStatusQueryResponse(source, options);
	}
	
	public VideoCallStatusQueryResponse parseVideoCallStatusQueryResponse(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		VideoCallStatusQueryResponse target = null;
		
		if (source != null && !source.isNull()) {
			if (source.isObject()) {
				ObjectNode node = (ObjectNode) source;
				String __messageThreadId = JsonFields.readString(node, "messageThreadId", options);
				// A boxed Long, unlike the primitive messageSeqNo in VideoCallInfoDeserializer, so
				// the constructor can receive null here.
				Long __messageSeqNo = JsonFields.readBoxedLong(node, "messageSeqNo", options);
				String __state = JsonFields.readString(node, "state", options);
				Long __secondsElapsedSinceCreation = JsonFields.readBoxedLong(node, "secondsElapsedSinceCreation", options);
				// The arguments alternate String and Long, so swapping the thread id with state,
				// or the sequence number with the elapsed seconds, would still compile.
				target = new VideoCallStatusQueryResponse(__messageThreadId, __messageSeqNo, __state, __secondsElapsedSinceCreation);
			} else if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct VideoCallStatusQueryResponse object with " + source.getNodeType(), source.asText(), VideoCallStatusQueryResponse.class);
			}
		}
		
		return target;
	}

}
