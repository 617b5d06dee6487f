/*
 * Builds a GcmPing from a JSON object whose only field read is dateSent, parsed by readDate. A
 * null reference or a JSON null gives null. Any non-object node throws InvalidFormatException when
 * options.strictFormat is true and otherwise also yields null, so callers in lenient mode must
 * handle a null ping.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.event.gcm.GcmPing;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmPingDeserializer implements Deserializer {

	public static final GcmPingDeserializer INSTANCE = new GcmPingDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGcmPing(node, options);
	}

	public GcmPing parseGcmPing(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GcmPing deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			deserialized = new GcmPing(
					readDate(o, "dateSent", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GcmPing object with " + node.getNodeType(), node.asText(), GcmPing.class);
			}
		}

		return deserialized;
	}

}
