/*
 * Builds the JSON body for a RandomMatchRequest from four parts: the match options map, the effect
 * ids, the nested context and the sticker settings. Each part goes through the JsonFields helper
 * that suits its shape: serializeMap, serializeStrings, serialize or serializeStringList. A null
 * request becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.RandomMatchRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RandomMatchRequestSerializer implements Serializer<RandomMatchRequest> {

	@SuppressWarnings("hiding")
	public static final RandomMatchRequestSerializer INSTANCE = new RandomMatchRequestSerializer();
	
	@Override
	public JsonNode serialize(RandomMatchRequest value, JsonNodeFactory factory, SerializeOptions context) throws JsonProcessingException {
		if (value == null) {
			return factory.nullNode();
		} else {
			ObjectNode result = factory.objectNode();
			
			result.put("matchOptions", JsonFields.serializeMap(value.getMatchOptions(), factory, context));
			result.put("matchEffectIds", JsonFields.serializeStrings(value.getMatchEffectIds(), factory, context));
			// The context is delegated to RandomMatchContextSerializer.INSTANCE, so any key change
			// there also changes the value under "randomMatchContext".
			result.put("randomMatchContext", JsonFields.serialize(value.getRandomMatchContext(), factory, RandomMatchContextSerializer.INSTANCE, context));
			result.put("userStickerSettings", JsonFields.serializeStringList(value.getUserStickerSettings(), factory, context));
			
			return result;
		}
	}
}
