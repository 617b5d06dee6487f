/*
 * Builds a GcmVideoCall from a JSON object holding user and thread ids plus a nested videoCallInfo
 * object, which readObject decodes with VideoCallInfoDeserializer.INSTANCE. Null or JSON null
 * input returns null. A non-object node throws InvalidFormatException when strictFormat is set and
 * returns null otherwise.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.dto.VideoCallInfo;
import com.dramezo.api.event.gcm.GcmVideoCall;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmVideoCallDeserializer implements Deserializer {

	public static final GcmVideoCallDeserializer INSTANCE = new GcmVideoCallDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGcmVideoCall(node, options);
	}

	public GcmVideoCall parseGcmVideoCall(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GcmVideoCall deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// The nested read receives the VideoCallInfo class, its deserializer and this call's
			// options; passing a different deserializer here would change how the call details are
			// decoded.
			deserialized = new GcmVideoCall(
					readString(o, "userId", options),
					readString(o, "messageThreadId", options),
					readObject(o, "videoCallInfo", VideoCallInfo.class, VideoCallInfoDeserializer.INSTANCE, options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GcmVideoCall object with " + node.getNodeType(), node.asText(), GcmVideoCall.class);
			}
		}

		return deserialized;
	}

}
