/*
 * Maps an unblock response object to an UnblockResult whose only value is friendId, read through
 * JsonFields.readBoxedLong. Null or JSON null input gives null. A non-object gives null, or an
 * InvalidFormatException naming the node type when ctx.strictFormat is set. deserialize simply
 * forwards here.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.UnblockResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class UnblockResponseDeserializer implements Deserializer {

    public static final UnblockResponseDeserializer INSTANCE = new UnblockResponseDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions ctx) throws JsonProcessingException {
        return readUnblockResponse(node, ctx);
    }

    public UnblockResult readUnblockResponse(JsonNode node, DeserializeOptions ctx)
            throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (ctx.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct UnblockResponse object with " + node.getNodeType(),
                        node.asText(), UnblockResult.class);
            }
            return null;
        }
        ObjectNode objectNode = (ObjectNode) node;

        // UnblockResult is built from this one field, so any other keys in the object are ignored.
        return new UnblockResult(
                JsonFields.readBoxedLong(objectNode, "friendId", ctx));
    }

}
