/*
 * Builds a PurchasableItem from a JSON object node with fifteen fields read through JsonFields.
 * The ids, image URLs and display name are strings. gemPrice, gemPerWeek and revision use
 * readBoxedLong, and quantity, useDays and displayOrder use readBoxedInteger. newArrival and
 * featured use readBoxedBoolean. Input that is null or JSON null, or not an object while
 * strictFormat is false, gives null instead of an item.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.PurchasableItem;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PurchasableItemDeserializer implements Deserializer<PurchasableItem> {

    public static final PurchasableItemDeserializer INSTANCE = new PurchasableItemDeserializer();

    @Override
    public PurchasableItem deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPurchasableItem(node, options);
    }

    public PurchasableItem readPurchasableItem(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        // strictFormat is consulted only for input that is present but not an object.
        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct PurchasableItem object with " + node.getNodeType(),
                        node.asText(), PurchasableItem.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // Every argument is positional. The four image URLs are adjacent strings, so putting them
        // out of order against the PurchasableItem constructor would not cause a compile error. If
        // any read throws, evaluation stops there and no item is built.
        return new PurchasableItem(

                JsonFields.readString(objectNode, "itemId", options),

                JsonFields.readString(objectNode, "categoryId", options),

                JsonFields.readBoxedLong(objectNode, "gemPrice", options),

                JsonFields.readBoxedInteger(objectNode, "quantity", options),

                JsonFields.readBoxedInteger(objectNode, "useDays", options),

                JsonFields.readBoxedLong(objectNode, "gemPerWeek", options),

                JsonFields.readString(objectNode, "smallImageUrl", options),

                JsonFields.readString(objectNode, "largeImageUrl", options),

                JsonFields.readString(objectNode, "sampleImageUrl", options),

                JsonFields.readString(objectNode, "shopThumbnailImageUrl", options),

                JsonFields.readString(objectNode, "displayName", options),

                JsonFields.readBoxedInteger(objectNode, "displayOrder", options),

                JsonFields.readBoxedBoolean(objectNode, "newArrival", options),

                JsonFields.readBoxedBoolean(objectNode, "featured", options),

                JsonFields.readBoxedLong(objectNode, "revision", options)

        );
    }

}
