/*
 * Builds a GcmMessageAcked event from a JSON object holding a user id, a message thread id and a
 * sequence number. The generic deserialize method delegates to the typed parser. Null input
 * returns null, and a non-object node either throws InvalidFormatException or yields null,
 * depending on options.strictFormat.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.event.gcm.GcmMessageAcked;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmMessageAckedDeserializer implements Deserializer {

	public static final GcmMessageAckedDeserializer INSTANCE = new GcmMessageAckedDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGcmMessageAcked(node, options);
	}

	public GcmMessageAcked parseGcmMessageAcked(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GcmMessageAcked deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// The arguments are positional, so the three reads must stay in the constructor's
			// parameter order; here messageSeqNo is read with readInt.
			deserialized = new GcmMessageAcked(
					readString(o, "userId", options),
					readString(o, "messageThreadId", options),
					readInt(o, "messageSeqNo", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GcmMessageAcked object with " + node.getNodeType(), node.asText(), GcmMessageAcked.class);
			}
		}

		return deserialized;
	}

}
