/*
 * Maps a JSON object node onto a VideoCallStatus through the shared INSTANCE, with deserialize
 * forwarding to the typed parseVideoCallStatus. A null source gives null, and a non-object node
 * gives null, or an InvalidFormatException when strictFormat is set.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.VideoCallStatus;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.Date;

/**
 * Reads state and the start and finish dates into a VideoCallStatus.
 */
public class VideoCallStatusDeserializer implements Deserializer{

	public static final VideoCallStatusDeserializer INSTANCE = new VideoCallStatusDeserializer();
	
	@Override
	public Object deserialize(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		return parseVideoCallStatus(source, options);
	}
	
	public VideoCallStatus parseVideoCallStatus(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		VideoCallStatus target = null;
		
		if (source != null && !source.isNull()) {
			if (source.isObject()) {
				ObjectNode node = (ObjectNode) source;
				String __state = JsonFields.readString(node, "state", options);
				// Both dates go through JsonFields.readDate into java.util.Date, so the accepted
				// date format is decided by that helper.
				Date __dateStarted = JsonFields.readDate(node, "dateStarted", options);
				Date __dateFinished = JsonFields.readDate(node, "dateFinished", options);
				target = new VideoCallStatus(__state, __dateStarted, __dateFinished);
			} else if (options.strictFormat) {
				// Thrown only when strictFormat is on and the node is present but not an object.
				throw new InvalidFormatException("cannot construct VideoCallStatus object with " + source.getNodeType(), source.asText(), VideoCallStatus.class);
			}
		}
		
		return target;
	}

}
