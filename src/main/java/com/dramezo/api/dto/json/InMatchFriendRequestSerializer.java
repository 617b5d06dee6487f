/*
 * Writes an InMatchFriendRequest as a one-field JSON object holding its match id, or as a JSON
 * null node when the request itself is null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InMatchFriendRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class InMatchFriendRequestSerializer implements Serializer<InMatchFriendRequest> {

	/**
	 * Holds no state, so one shared instance serves all calls.
	 */
	public static final InMatchFriendRequestSerializer INSTANCE = new InMatchFriendRequestSerializer();

	@Override
	public JsonNode serialize(InMatchFriendRequest value, JsonNodeFactory nodeFactory, SerializeOptions serializationContext)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		ObjectNode result = nodeFactory.objectNode();
		result.put("matchId", value.getMatchId());
		return result;
	}
}
