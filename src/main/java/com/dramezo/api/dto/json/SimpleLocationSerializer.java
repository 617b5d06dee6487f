/*
 * Writes SimpleLocation as an ObjectNode with "country", "state" and "city", the keys
 * SimpleLocationDeserializer reads, and writes a null location as a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.SimpleLocation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 단순 위치 정보를 표현하는 객체를 쓴다.
 */
public class SimpleLocationSerializer implements Serializer<SimpleLocation> {

	public static final SimpleLocationSerializer INSTANCE = new SimpleLocationSerializer();

	@Override
	public JsonNode serialize(SimpleLocation input, JsonNodeFactory nodeFactory, SerializeOptions options)
			throws JsonProcessingException {
		if (input == null) {
			return nodeFactory.nullNode();
		}

		// ObjectNode keeps insertion order, so the output lists country, state and city in the
		// order of the puts below.
		ObjectNode node = nodeFactory.objectNode();
		node.put("country", input.getCountry());
		node.put("state", input.getState());
		node.put("city", input.getCity());
		return node;
	}
}
