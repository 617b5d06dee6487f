/*
 * Maps a JSON object to a GcmMessageSent event. Three string fields are read directly, and the
 * nested messageInfo object is handed through readObject to MessageInfoDecoder.INSTANCE. Null or
 * JSON null input gives null; any other non-object input throws only when options.strictFormat is
 * set, and otherwise the result is null.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.event.gcm.GcmMessageSent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmMessageSentDeserializer implements Deserializer {

	public static final GcmMessageSentDeserializer INSTANCE = new GcmMessageSentDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGcmMessageSent(node, options);
	}

	public GcmMessageSent parseGcmMessageSent(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GcmMessageSent deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// readObject receives the target class, the decoder to use and this call's options, so
			// the nested messageInfo is read with the same settings as the outer object.
			deserialized = new GcmMessageSent(
					readString(o, "userId", options),
					readString(o, "messageThreadId", options),
					readString(o, "messageUid", options),
					readObject(o, "messageInfo", MessageInfo.class, MessageInfoDecoder.INSTANCE, options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GcmMessageSent object with " + node.getNodeType(), node.asText(), GcmMessageSent.class);
			}
		}

		return deserialized;
	}

}
