/*
 * Parses a FriendRequestResponse made of a nested message thread info and an array of updated
 * inventory items. It delegates the nested object to the MessageThreadInfoDecoder singleton and
 * the array elements to InventoryItemDeserializer through JsonFields.readArray. Absent or
 * JSON-null input returns null. A non-object root throws InvalidFormatException under strict
 * format and returns null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FriendRequestResponse;
import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.MessageThreadInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FriendRequestResponseDeserializer implements Deserializer {

    public static final FriendRequestResponseDeserializer INSTANCE = new FriendRequestResponseDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseFriendRequestResponse(rootNode, context);
    }

    public FriendRequestResponse parseFriendRequestResponse(final JsonNode rootNode,
            final DeserializeOptions context) throws JsonProcessingException {
        FriendRequestResponse requestResponse = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct FriendRequestResponse object with " + rootNode.getNodeType(),
                            rootNode.asText(), FriendRequestResponse.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // readObject takes the element class, while readArray takes the array class
                // InventoryItem[]. The thread info comes first and the items second, matching the
                // constructor.
                requestResponse = new FriendRequestResponse(
                        JsonFields.readObject(objectNode, "messageThreadInfo", MessageThreadInfo.class, MessageThreadInfoDecoder.INSTANCE, context),
                        JsonFields.readArray(objectNode, "updatedItems", InventoryItem[].class, InventoryItemDeserializer.INSTANCE, context));
            }
        }
        return requestResponse;
    }
}
