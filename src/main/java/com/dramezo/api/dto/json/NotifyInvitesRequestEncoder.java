/*
 * Encodes a NotifyInvitesRequest as a JSON object with numFriendsInvited and inviteMessageCode; a
 * null request becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.NotifyInvitesRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class NotifyInvitesRequestEncoder implements Serializer<NotifyInvitesRequest> {

	public static final NotifyInvitesRequestEncoder INSTANCE = new NotifyInvitesRequestEncoder();

	@Override
	public JsonNode serialize(final NotifyInvitesRequest value, final JsonNodeFactory nodeFactory, final SerializeOptions options)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		// A fresh ObjectNode is built per call, so the shared INSTANCE holds no state between
		// requests.
		final ObjectNode node = nodeFactory.objectNode();
		node.put("numFriendsInvited", value.getNumFriendsInvited());
		node.put("inviteMessageCode", value.getInviteMessageCode());
		return node;
	}

}
