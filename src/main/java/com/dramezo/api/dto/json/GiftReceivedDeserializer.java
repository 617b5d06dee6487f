/*
 * Parses a GiftReceived event from a JSON object. matchId, simpleName and giftType are read as
 * strings, then serialNo and a beforeCoolPoint and currentCoolPoint pair as longs. Null input
 * returns null, and a non-object node throws InvalidFormatException under strictFormat and yields
 * null otherwise.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.event.broker.GiftReceived;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GiftReceivedDeserializer implements Deserializer {

	public static final GiftReceivedDeserializer INSTANCE = new GiftReceivedDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGiftReceived(node, options);
	}

	public GiftReceived parseGiftReceived(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GiftReceived deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// beforeCoolPoint and currentCoolPoint are adjacent longs bound to constructor slots
			// by position: with before 100 and current 150, a consumer taking the difference sees
			// a rise of 50, and swapping the two reads would turn that into a fall of 50.
			deserialized = new GiftReceived(
					readString(o, "matchId", options),
					readString(o, "simpleName", options),
					readString(o, "giftType", options),
					readLong(o, "serialNo", options),
					readLong(o, "beforeCoolPoint", options),
					readLong(o, "currentCoolPoint", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GiftReceived object with " + node.getNodeType(), node.asText(), GiftReceived.class);
			}
		}

		return deserialized;
	}

}
