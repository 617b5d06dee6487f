/*
 * Turns a JSON object into a GemPurchaseSuspendedException whose only field read is dateWillEnd. A
 * null reference or a JSON null returns null. A non-object node throws InvalidFormatException
 * naming the node type when strictFormat is on; otherwise the method returns null.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.exception.GemPurchaseSuspendedException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GemPurchaseSuspendedExceptionDeserializer implements Deserializer {

	public static final GemPurchaseSuspendedExceptionDeserializer INSTANCE = new GemPurchaseSuspendedExceptionDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGemPurchaseSuspendedException(node, options);
	}

	public GemPurchaseSuspendedException parseGemPurchaseSuspendedException(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GemPurchaseSuspendedException deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// dateWillEnd is read with readString rather than with readDate, which
			// AccountBannedExceptionDeserializer uses for dateStarted, so the end time reaches
			// this exception as text.
			deserialized = new GemPurchaseSuspendedException(
					readString(o, "dateWillEnd", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GemPurchaseSuspendedException object with " + node.getNodeType(), node.asText(), GemPurchaseSuspendedException.class);
			}
		}

		return deserialized;
	}

}
