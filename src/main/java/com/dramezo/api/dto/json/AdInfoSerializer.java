/*
 * Writes an AttributionInfo as a flat JSON object with the keys type, data and adid, in that
 * order; a null source yields a JSON null node instead. The options argument is accepted but never
 * consulted.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.AttributionInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AdInfoSerializer implements Serializer<AttributionInfo> {

	/**
	 * Stateless shared instance for callers to reuse instead of constructing new serializers.
	 */
	public static final AdInfoSerializer INSTANCE = new AdInfoSerializer();
	
	@Override
	public JsonNode serialize(AttributionInfo source, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
		JsonNode serialized = null;
		
		if (source == null) {
			serialized = factory.nullNode();
		} else {
			ObjectNode node = factory.objectNode();
			serialized = node;
			
			// Each value is copied straight from its getter, with no nested serializer call.
			node.put("type", source.getType());
			node.put("data", source.getData());
			node.put("adid", source.getAdid());
		}

		return serialized;
	}

}
