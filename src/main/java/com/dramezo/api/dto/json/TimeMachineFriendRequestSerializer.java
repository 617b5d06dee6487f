/*
 * Converts a TimeMachineFriendRequest into an object node with the keys matchId and freeQuotaOnly.
 * A null request becomes a JSON null node, and all callers share the single stateless INSTANCE.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.TimeMachineFriendRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class TimeMachineFriendRequestSerializer implements Serializer<TimeMachineFriendRequest> {

    public static final TimeMachineFriendRequestSerializer INSTANCE = new TimeMachineFriendRequestSerializer();

    @Override
    public JsonNode serialize(TimeMachineFriendRequest value, JsonNodeFactory nodeFactory,
            SerializeOptions ctx) throws JsonProcessingException {
        if (value == null) {
            return nodeFactory.nullNode();
        }

        ObjectNode node = nodeFactory.objectNode();
        node.put("matchId", value.getMatchId());
        // The value is written straight from the getter, so which ObjectNode.put overload runs,
        // and therefore the JSON type stored, follows the getter's declared return type.
        node.put("freeQuotaOnly", value.getFreeQuotaOnly());

        return node;
    }

}
