/*
 * Decodes a GCM inventory-updated push into a GcmInventoryUpdated. It reads the user id and reason
 * as strings, a gem delta as a boxed long, and an array of inventory items parsed by the
 * InventoryItemDeserializer singleton through JsonFields.readArray. Absent or JSON-null input
 * returns null. A non-object node throws InvalidFormatException under strict format and returns
 * null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.event.gcm.GcmInventoryUpdated;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmInventoryUpdatedDeserializer implements Deserializer {

    public static final GcmInventoryUpdatedDeserializer INSTANCE = new GcmInventoryUpdatedDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseGcmInventoryUpdated(rootNode, context);
    }

    public GcmInventoryUpdated parseGcmInventoryUpdated(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        GcmInventoryUpdated inventoryUpdated = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct GcmInventoryUpdated object with " + rootNode.getNodeType(), rootNode.asText(),
                            GcmInventoryUpdated.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // The gem delta uses readBoxedLong, so the constructor receives a Long. The items
                // array passes the InventoryItem[] class together with the element parser, the
                // same way the friend request response reads its updated items.
                inventoryUpdated = new GcmInventoryUpdated(JsonFields.readString(objectNode, "userId", context),
                        JsonFields.readString(objectNode, "reason", context),
                        JsonFields.readBoxedLong(objectNode, "gemDelta", context),
                        JsonFields.readArray(objectNode, "items", InventoryItem[].class, InventoryItemDeserializer.INSTANCE, context));
            }
        }
        return inventoryUpdated;
    }
}
