/*
 * Builds a GoodRatingReceived event from a JSON object holding userId and senderName as strings,
 * numOthers read as an int, and before and current as longs. Null input yields null. A non-object
 * node throws InvalidFormatException when options.strictFormat is set and yields null otherwise.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.event.broker.GoodRatingReceived;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GoodRatingReceivedDeserializer implements Deserializer {

	public static final GoodRatingReceivedDeserializer INSTANCE = new GoodRatingReceivedDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGoodRatingReceived(node, options);
	}

	public GoodRatingReceived parseGoodRatingReceived(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GoodRatingReceived deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// before and current are positional longs: for before 10 and current 12 the
			// constructor receives 10 and then 12, and swapping the two reads would reverse them
			// without a compile error.
			deserialized = new GoodRatingReceived(
					readString(o, "userId", options),
					readString(o, "senderName", options),
					readInt(o, "numOthers", options),
					readLong(o, "before", options),
					readLong(o, "current", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GoodRatingReceived object with " + node.getNodeType(), node.asText(), GoodRatingReceived.class);
			}
		}

		return deserialized;
	}

}
