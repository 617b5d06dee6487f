/*
 * Decodes a friend-requested broker event into a FriendRequested built from four string fields:
 * the match id, the simple name, the popularity increment and the current popularity. The
 * deserialize method only forwards to the typed parser. Absent or JSON-null input returns null. A
 * non-object node throws InvalidFormatException under strict format and returns null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.FriendRequested;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FriendRequestedDeserializer implements Deserializer {

    public static final FriendRequestedDeserializer INSTANCE = new FriendRequestedDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseFriendRequested(rootNode, context);
    }

    public FriendRequested parseFriendRequested(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        FriendRequested friendRequested = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException("cannot construct FriendRequested object with " + rootNode.getNodeType(),
                            rootNode.asText(), FriendRequested.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // Both popularity fields are read with readString, not a numeric helper, so the
                // event keeps them as text. The four reads follow the constructor's order.
                friendRequested = new FriendRequested(JsonFields.readString(objectNode, "matchId", context),
                        JsonFields.readString(objectNode, "simpleName", context), JsonFields.readString(objectNode, "popularityIncrement", context),
                        JsonFields.readString(objectNode, "currentPopularity", context));
            }
        }
        return friendRequested;
    }
}
