/*
 * Serializes a CoolFriendRequest as a JSON object with "coolUserId" and "freeQuotaOnly", or as a
 * JSON null node when the request is null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.CoolFriendRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CoolFriendRequestSerializer implements Serializer<CoolFriendRequest> {

	public static final CoolFriendRequestSerializer instance = new CoolFriendRequestSerializer();

	@Override
	public JsonNode serialize(CoolFriendRequest object, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
		if (object == null) {
			return nodeFactory.nullNode();
		}
		
		ObjectNode results = nodeFactory.objectNode();

		results.put("coolUserId", object.getCoolUserId());
		// The value is taken from getFreeQuotaOnly, and the key name is that getter without its
		// get prefix.
		results.put("freeQuotaOnly", object.getFreeQuotaOnly());

        return results;
	}

}
