/*
 * Writes a MatchStartInfo as a flat JSON object with matchId and two millisecond timings; a null
 * value becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MatchStartInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchStartInfoEncoder implements Serializer<MatchStartInfo> {

	public static final MatchStartInfoEncoder INSTANCE = new MatchStartInfoEncoder();

	@Override
	public JsonNode serialize(final MatchStartInfo value, final JsonNodeFactory nodeFactory, final SerializeOptions options)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		// Jackson's ObjectNode keeps keys in insertion order, so the output lists matchId,
		// iceConnectTimeMs, then acceptTimeMs.
		final ObjectNode node = nodeFactory.objectNode();
		node.put("matchId", value.getMatchId());
		node.put("iceConnectTimeMs", value.getIceConnectTimeMs());
		node.put("acceptTimeMs", value.getAcceptTimeMs());
		return node;
	}

}
