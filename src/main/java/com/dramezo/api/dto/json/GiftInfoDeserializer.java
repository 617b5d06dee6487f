/*
 * Builds a GiftInfo from a JSON object with a product id, a type and two numeric fields, gemPrice
 * and coolPoint, each read with readBoxedLong. deserialize forwards to parseGiftInfo. Null input
 * returns null, and non-object input throws InvalidFormatException only in strict mode and returns
 * null otherwise.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.dto.GiftInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GiftInfoDeserializer implements Deserializer {

	public static final GiftInfoDeserializer INSTANCE = new GiftInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGiftInfo(node, options);
	}

	public GiftInfo parseGiftInfo(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GiftInfo deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// gemPrice comes before coolPoint; both go through the same reader, so only their
			// position keeps them apart.
			deserialized = new GiftInfo(
					readString(o, "productId", options),
					readString(o, "type", options),
					readBoxedLong(o, "gemPrice", options),
					readBoxedLong(o, "coolPoint", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GiftInfo object with " + node.getNodeType(), node.asText(), GiftInfo.class);
			}
		}

		return deserialized;
	}

}
