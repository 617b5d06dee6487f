/*
 * Decodes a GCM friend-list-updated push into a GcmFriendListUpdated that carries only the user
 * id. The deserialize method forwards to the typed parser. That parser returns null for Java-null
 * or JSON-null input. For a non-object node it throws InvalidFormatException under strict format
 * and returns null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.gcm.GcmFriendListUpdated;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmFriendListUpdatedDeserializer implements Deserializer {

    public static final GcmFriendListUpdatedDeserializer INSTANCE = new GcmFriendListUpdatedDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseGcmFriendListUpdated(rootNode, context);
    }

    public GcmFriendListUpdated parseGcmFriendListUpdated(final JsonNode rootNode,
            final DeserializeOptions context) throws JsonProcessingException {
        GcmFriendListUpdated friendListUpdated = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct GcmFriendListUpdated object with " + rootNode.getNodeType(),
                            rootNode.asText(), GcmFriendListUpdated.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // The user id is the only field read. Any other keys in the object are not read by
                // this parser.
                friendListUpdated = new GcmFriendListUpdated(JsonFields.readString(objectNode, "userId", context));
            }
        }
        return friendListUpdated;
    }
}
