/*
 * Builds an InventoryItemLookupResponse from a tree node by reading a found flag and an optional
 * nested item, handing the nested object to InventoryItemDeserializer.INSTANCE. Null input gives
 * null, and a node that is not an object throws under strictFormat and gives null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.InventoryItemLookupResponse;
import com.dramezo.api.dto.json.Deserializer.DeserializeOptions;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class InventoryItemResponseDeserializer implements Deserializer {

    public final static InventoryItemResponseDeserializer INSTANCE = new InventoryItemResponseDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        return parseInventoryItemResponse(node, context);
    }

    public InventoryItemLookupResponse parseInventoryItemResponse(JsonNode node, DeserializeOptions context)
            throws JsonProcessingException {
        InventoryItemLookupResponse item = null;

        if (node != null && !node.isNull()) {
            if (!node.isObject()) {
                if (context.strictFormat) {
                    throw new InvalidFormatException(
                            "cannot construct InventoryItemResponse object with " + node.getNodeType(),
                            node.asText(),
                            InventoryItemLookupResponse.class);
                }
            } else {
                ObjectNode objectNode = (ObjectNode) node;
                // found uses the primitive reader, so a missing or null flag throws unless
                // context.allowNull is set, in which case it becomes false. A missing
                // inventoryItem key only makes the nested item null.
                item = new InventoryItemLookupResponse(
                        JsonFields.readBoolean(objectNode, "found", context),
                        JsonFields.readObject(objectNode, "inventoryItem", InventoryItem.class, InventoryItemDeserializer.INSTANCE, context));
            }
        }

        return item;
    }

}
