/*
 * Parses a GcmPong from a JSON object carrying userId, versionCode and a dateSent timestamp. The
 * generic deserialize entry delegates to parseGcmPong. Null or JSON null input returns null, and a
 * non-object node throws InvalidFormatException only in strict mode.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.event.gcm.GcmPong;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmPongDeserializer implements Deserializer {

	public static final GcmPongDeserializer INSTANCE = new GcmPongDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGcmPong(node, options);
	}

	public GcmPong parseGcmPong(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GcmPong deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// Here userId is read with readBoxedLong, whereas the other Gcm deserializers in this
			// package read userId with readString.
			deserialized = new GcmPong(
					readBoxedLong(o, "userId", options),
					readBoxedInteger(o, "versionCode", options),
					readDate(o, "dateSent", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GcmPong object with " + node.getNodeType(), node.asText(), GcmPong.class);
			}
		}

		return deserialized;
	}

}
