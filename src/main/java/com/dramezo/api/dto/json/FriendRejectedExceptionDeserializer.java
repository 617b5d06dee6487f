/*
 * Rebuilds a FriendRejectedException from a JSON node, taking its only field, the reason, from the
 * reason key as a string. The deserialize method forwards to the typed parser. That parser returns
 * null for absent or JSON-null input. For a non-object node it throws InvalidFormatException under
 * strict format and returns null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.FriendRejectedException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FriendRejectedExceptionDeserializer implements Deserializer {

    public static final FriendRejectedExceptionDeserializer INSTANCE = new FriendRejectedExceptionDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseFriendRejectedException(rootNode, context);
    }

    public FriendRejectedException parseFriendRejectedException(final JsonNode rootNode,
            final DeserializeOptions context) throws JsonProcessingException {
        FriendRejectedException exception = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct FriendRejectedException object with " + rootNode.getNodeType(),
                            rootNode.asText(), FriendRejectedException.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // The reason text comes from readString with the same options, so the lenient or
                // strict choice made for the root is passed on to the field read.
                exception = new FriendRejectedException(JsonFields.readString(objectNode, "reason", context));
            }
        }
        return exception;
    }
}
