/*
 * Builds a CoolPointReceived from a JSON object with the strings "matchId" and "simpleName" and
 * two long values, "beforeCoolPoint" and "currentCoolPoint", all read through JsonFields with the
 * caller's options.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.CoolPointReceived;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CoolPointReceivedDeserializer implements Deserializer {

	public static final CoolPointReceivedDeserializer instance = new CoolPointReceivedDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return fromJson(node, context);
	}

	public CoolPointReceived fromJson(JsonNode jsonValue, DeserializeOptions context) throws JsonProcessingException {
		if (jsonValue == null || jsonValue.isNull()) {
			return null;
		}

		// A JSON array here gives null, or an exception naming ARRAY when strictFormat is set.
		if (!jsonValue.isObject()) {
			if (!context.strictFormat) {
				return null;
			}

			throw new InvalidFormatException("cannot construct CoolPointReceived object with " + jsonValue.getNodeType(), jsonValue.asText(), CoolPointReceived.class);
		}

		ObjectNode jsonObject = (ObjectNode)jsonValue;
		
		// Both point values are longs and both names are strings, so either pair can be swapped
		// without a compile error. Keep beforeCoolPoint ahead of currentCoolPoint to match the
		// constructor.
		CoolPointReceived results = new CoolPointReceived(JsonFields.readString(jsonObject, "matchId", context), 
		JsonFields.readString(jsonObject, "simpleName", context), 
		JsonFields.readLong(jsonObject, "beforeCoolPoint", context), 
		JsonFields.readLong(jsonObject, "currentCoolPoint", context));

		return results;
	}

	
}
