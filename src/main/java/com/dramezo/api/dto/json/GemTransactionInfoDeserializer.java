/*
 * Maps a JSON object to a GemTransactionInfo: the log id and type as strings, balanceAfter and
 * balanceDelta as longs, and dateCreated through readDate. The DTO is named by its full package
 * path rather than imported. Null or JSON null input gives null, and non-object input throws
 * InvalidFormatException under strictFormat and returns null otherwise.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GemTransactionInfoDeserializer implements Deserializer {

	public static final GemTransactionInfoDeserializer INSTANCE = new GemTransactionInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGemTransactionInfo(node, options);
	}

	public com.dramezo.api.dto.GemTransactionInfo parseGemTransactionInfo(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		com.dramezo.api.dto.GemTransactionInfo deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// balanceAfter precedes balanceDelta in the constructor call; both are read with
			// readLong, so reversing them would not be caught at compile time.
			deserialized = new com.dramezo.api.dto.GemTransactionInfo(
					readString(o, "gemInventoryLogId", options),
					readString(o, "type", options),
					readLong(o, "balanceAfter", options),
					readLong(o, "balanceDelta", options),
					readDate(o, "dateCreated", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GemTransactionInfo object with " + node.getNodeType(), node.asText(), com.dramezo.api.dto.GemTransactionInfo.class);
			}
		}

		return deserialized;
	}

}
