/*
 * Writes an AzarIdFriendRequest as a one-field JSON object {"azarId": ...}, or as a JSON null node
 * when the request itself is null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.AzarIdFriendRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AzarIdFriendRequestSerializer implements Serializer<AzarIdFriendRequest> {

	public static final AzarIdFriendRequestSerializer instance = new AzarIdFriendRequestSerializer();

	@Override
	public JsonNode serialize(AzarIdFriendRequest object, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
		// A null request becomes an explicit null node rather than being left out, so the caller
		// always gets a node back.
		if (object == null) {
			return nodeFactory.nullNode();
		}
		
		ObjectNode results = nodeFactory.objectNode();

		results.put("azarId", object.getAzarId());

        return results;
	}

}
