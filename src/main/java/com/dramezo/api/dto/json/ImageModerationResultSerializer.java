/*
 * Writes an ImageModerationResult as a JSON object with short keys. Three getters go through
 * JsonFields.serializeInts, and the other three are put directly. A null result becomes a JSON
 * null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ImageModerationResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ImageModerationResultSerializer implements Serializer<ImageModerationResult> {

	@SuppressWarnings("hiding")
	public static final ImageModerationResultSerializer INSTANCE = new ImageModerationResultSerializer();
	
	@Override
	public JsonNode serialize(ImageModerationResult value, JsonNodeFactory factory, SerializeOptions context) throws JsonProcessingException {
		if (value == null) {
			return factory.nullNode();
		} else {
			ObjectNode result = factory.objectNode();
			// The keys are short, so a reader must match on these exact names: "vap", "tp" and
			// "rc" carry getVisualAbuseProbs, getToplessProbs and getResultCount, and "im", "alm"
			// and "mv" carry the interval, average latency and model version getters.
			result.put("vap", JsonFields.serializeInts(value.getVisualAbuseProbs(), factory, context));
			result.put("tp", JsonFields.serializeInts(value.getToplessProbs(), factory, context));
			result.put("rc", JsonFields.serializeInts(value.getResultCount(), factory, context));
			result.put("im", value.getIntervalMs());
			result.put("alm", value.getAvgLatencyMs());
			result.put("mv", value.getModelVersion());
			return result;
		}
	}
}
