/*
 * Reads a JsonNode into SimpleLocation from the "country", "state" and "city" strings.
 * SimpleFriendInfoDeserializer uses INSTANCE for its nested location, and SimpleLocationSerializer
 * writes the same three keys.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.SimpleLocation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 단순 위치 정보를 표현하는 객체를 읽는다.
 */
public class SimpleLocationDeserializer implements Deserializer {

	public static final SimpleLocationDeserializer INSTANCE = new SimpleLocationDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readSimpleLocation(root, options);
	}

	public SimpleLocation readSimpleLocation(JsonNode root, DeserializeOptions options)
			throws JsonProcessingException {
		if (root == null || root.isNull()) {
			return null;
		}
		if (!root.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct SimpleLocation object with " + root.getNodeType(),
						root.asText(), SimpleLocation.class);
			} else {
				return null;
			}
		}

		ObjectNode node = (ObjectNode) root;
		// Arguments go country, state, city, matching the order the serializer writes them; all
		// three are strings, so a swap would compile unnoticed.
		return new SimpleLocation(JsonFields.readString(node, "country", options),
				JsonFields.readString(node, "state", options),
				JsonFields.readString(node, "city", options));
	}
}
