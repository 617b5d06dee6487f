/*
 * Writes ServerSideUserSettings as a Jackson ObjectNode with the single key
 * "facebookFriendsDisabled", the same key ServerSideUserSettingsDeserializer reads back.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ServerSideUserSettings;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 서버에서 유지하는 사용자 설정을 쓴다.
 */
public class ServerSideUserSettingsSerializer implements Serializer<ServerSideUserSettings> {

	public static final ServerSideUserSettingsSerializer INSTANCE = new ServerSideUserSettingsSerializer();

	@Override
	public JsonNode serialize(ServerSideUserSettings input, JsonNodeFactory nodeFactory, SerializeOptions options)
			throws JsonProcessingException {
		// A null settings object becomes a JSON null node rather than an absent value, so callers
		// always get a node back; options is not consulted.
		if (input == null) {
			return nodeFactory.nullNode();
		}

		ObjectNode node = nodeFactory.objectNode();
		node.put("facebookFriendsDisabled", input.isFacebookFriendsDisabled());
		return node;
	}
}
