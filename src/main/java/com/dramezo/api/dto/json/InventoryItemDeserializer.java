/*
 * Turns a Jackson tree node into an InventoryItem. deserialize is the generic entry point and
 * forwards to parseInventoryItem, which checks the node's shape and then reads ten named fields
 * through the JsonFields readers. A null or JSON null node gives null. The context's strictFormat
 * flag decides whether a node that is not an object throws or is quietly mapped to null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.json.Deserializer.DeserializeOptions;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class InventoryItemDeserializer implements Deserializer {

    /**
     * The class holds no fields, so this one shared instance serves every caller, including
     * InventoryItemResponseDeserializer for its nested item.
     */
    public final static InventoryItemDeserializer INSTANCE = new InventoryItemDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        return parseInventoryItem(node, context);
    }

    public InventoryItem parseInventoryItem(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        InventoryItem item = null;

        // A Java null (the key was absent in the parent object) and an explicit JSON null both
        // leave item as null.
        if (node != null && !node.isNull()) {
            if (!node.isObject()) {
                if (context.strictFormat) {
                    throw new InvalidFormatException(
                            "cannot construct InventoryItem object with " + node.getNodeType(), node.asText(), InventoryItem.class);
                }
            } else {
                ObjectNode objectNode = (ObjectNode) node;
                // Every argument comes from a boxed or reference reader, so a missing key gives
                // null for that argument rather than an exception; under strictFormat a value of
                // the wrong JSON type still throws.
                item = new InventoryItem(
                        JsonFields.readString(objectNode, "itemId", context),
                        JsonFields.readString(objectNode, "categoryId", context),
                        JsonFields.readBoxedLong(objectNode, "quantity", context),
                        JsonFields.readDate(objectNode, "dateValidFrom", context),
                        JsonFields.readDate(objectNode, "dateValidUntil", context),
                        JsonFields.readBoxedLong(objectNode, "remainingTimeSeconds", context),
                        JsonFields.readString(objectNode, "itemSource", context),
                        JsonFields.readBoxedBoolean(objectNode, "autoRenewing", context),
                        JsonFields.readBoxedLong(objectNode, "timeToNextPeriodicRewardGrantSeconds", context),
                        JsonFields.readBoxedLong(objectNode, "savedConsumptionMins", context));
            }
        }

        return item;
    }

}
