/*
 * Writes a RandomMatchContext as a flat JSON object of nine keys. Most keys are put directly;
 * facesDuringPrevChats goes through JsonFields.serializeStrings. RandomMatchRequestSerializer
 * nests this output under "randomMatchContext". A null context becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.RandomMatchContext;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RandomMatchContextSerializer implements Serializer<RandomMatchContext> {

	@SuppressWarnings("hiding")
	public static final RandomMatchContextSerializer INSTANCE = new RandomMatchContextSerializer();
	
	@Override
	public JsonNode serialize(RandomMatchContext value, JsonNodeFactory factory, SerializeOptions context)
			throws JsonProcessingException {
		if (value == null) {
			return factory.nullNode();
		} else {
			ObjectNode result = factory.objectNode();
			
			result.put("facesOnRequest", value.getFacesOnRequest());
			result.put("facesDuringPrevChats", JsonFields.serializeStrings(value.getFacesDuringPrevChats(), factory, context));
			result.put("onMeteredNetwork", value.isOnMeteredNetwork());
			// Two keys are abbreviated: "lsmim" carries getLastSafeMatchIntervalMs and "lsmalm"
			// carries getLastSafeMatchAvgLatencyMs.
			result.put("lsmim", value.getLastSafeMatchIntervalMs());
			result.put("lsmalm", value.getLastSafeMatchAvgLatencyMs());
			result.put("blurOn", value.getBlurOn());
			result.put("usingVpn", value.getUsingVpn());
			result.put("usingBackCamera", value.getUsingBackCamera());
			result.put("turnProtocol", value.getTurnProtocol());
			return result;
		}
	}
}
