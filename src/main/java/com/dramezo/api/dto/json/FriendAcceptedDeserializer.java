/*
 * Decodes a friend-accepted broker event from a JSON node into a FriendAccepted that carries the
 * match id, friend id and simple name as strings. The deserialize method only forwards to the
 * typed parser. That parser returns null for absent or JSON-null input. For a non-object node it
 * throws InvalidFormatException under strict format and returns null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.FriendAccepted;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FriendAcceptedDeserializer implements Deserializer {

    public static final FriendAcceptedDeserializer INSTANCE = new FriendAcceptedDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseFriendAccepted(rootNode, context);
    }

    public FriendAccepted parseFriendAccepted(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        FriendAccepted friendAccepted = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException("cannot construct FriendAccepted object with " + rootNode.getNodeType(),
                            rootNode.asText(), FriendAccepted.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // The constructor order is matchId, friendId, simpleName. All three are strings,
                // so swapping two reads would still compile but would silently mix up the ids.
                friendAccepted = new FriendAccepted(JsonFields.readString(objectNode, "matchId", context),
                        JsonFields.readString(objectNode, "friendId", context), JsonFields.readString(objectNode, "simpleName", context));
            }
        }
        return friendAccepted;
    }
}
