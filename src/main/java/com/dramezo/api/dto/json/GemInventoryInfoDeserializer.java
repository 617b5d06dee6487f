/*
 * Maps a JSON object to a GemInventoryInfo. Identifiers, type, purchase type and state are read as
 * strings, initialBalance and balance as longs, and the creation and last-update times through
 * readDate. The DTO type is written with its full package name throughout instead of being
 * imported. Null input yields null, and a non-object node throws InvalidFormatException in strict
 * mode or yields null otherwise.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GemInventoryInfoDeserializer implements Deserializer {

	public static final GemInventoryInfoDeserializer INSTANCE = new GemInventoryInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGemInventoryInfo(node, options);
	}

	public com.dramezo.api.dto.GemInventoryInfo parseGemInventoryInfo(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		com.dramezo.api.dto.GemInventoryInfo deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// There are eight positional arguments, including two adjacent pairs of the same
			// reader; swapping initialBalance and balance, or the two dates, would still compile
			// and go unnoticed.
			deserialized = new com.dramezo.api.dto.GemInventoryInfo(
					readString(o, "gemInventoryId", options),
					readString(o, "type", options),
					readLong(o, "initialBalance", options),
					readLong(o, "balance", options),
					readString(o, "purchaseType", options),
					readString(o, "state", options),
					readDate(o, "dateCreated", options),
					readDate(o, "dateLastUpdated", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GemInventoryInfo object with " + node.getNodeType(), node.asText(), com.dramezo.api.dto.GemInventoryInfo.class);
			}
		}

		return deserialized;
	}

}
