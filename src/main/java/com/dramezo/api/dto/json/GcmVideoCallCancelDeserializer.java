/*
 * Converts a JSON object into a GcmVideoCallCancel carrying the user and thread ids, a sequence
 * number and a caller flag. deserialize forwards to the typed parser. Null input gives null, and
 * non-object input throws InvalidFormatException only when options.strictFormat is on.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.event.gcm.GcmVideoCallCancel;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmVideoCallCancelDeserializer implements Deserializer {

	public static final GcmVideoCallCancelDeserializer INSTANCE = new GcmVideoCallCancelDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGcmVideoCallCancel(node, options);
	}

	public GcmVideoCallCancel parseGcmVideoCallCancel(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GcmVideoCallCancel deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// Here messageSeqNo is read with readLong, while GcmMessageAckedDeserializer reads the
			// same key with readInt, so the key maps to different readers in the two events.
			deserialized = new GcmVideoCallCancel(
					readString(o, "userId", options),
					readString(o, "messageThreadId", options),
					readLong(o, "messageSeqNo", options),
					readBoolean(o, "caller", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GcmVideoCallCancel object with " + node.getNodeType(), node.asText(), GcmVideoCallCancel.class);
			}
		}

		return deserialized;
	}

}
