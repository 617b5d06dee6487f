/*
 * Reads a JsonNode into StompBrokerInfo from the "uri", "login" and "passcode" strings and the
 * "alternative" flag. ServersInfoDeserializer uses INSTANCE for its nested "stompBrokerInfo"
 * object.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.StompBrokerInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * STOMP broker 서버에 대한 정보를 포함하는 객체를 읽는다.
 */
public class StompBrokerInfoDeserializer implements Deserializer {

	public static final StompBrokerInfoDeserializer INSTANCE = new StompBrokerInfoDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readStompBrokerInfo(root, options);
	}

	public StompBrokerInfo readStompBrokerInfo(JsonNode root, DeserializeOptions options)
			throws JsonProcessingException {
		if (root == null || root.isNull()) {
			return null;
		}
		// Non-object input such as an array is an InvalidFormatException under strictFormat and is
		// otherwise returned as null.
		if (!root.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct StompBrokerInfo object with " + root.getNodeType(),
						root.asText(), StompBrokerInfo.class);
			} else {
				return null;
			}
		}

		ObjectNode node = (ObjectNode) root;
		// Constructor order is uri, login, passcode, alternative; the three string reads are
		// interchangeable to the compiler, so keep them aligned with the constructor.
		return new StompBrokerInfo(JsonFields.readString(node, "uri", options),
				JsonFields.readString(node, "login", options),
				JsonFields.readString(node, "passcode", options),
				JsonFields.readBoxedBoolean(node, "alternative", options));
	}
}
