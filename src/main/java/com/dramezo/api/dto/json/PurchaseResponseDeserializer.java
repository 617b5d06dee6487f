/*
 * Reads a PurchaseResponse from a JSON object node. It reads a queryInventoryItems flag plus two
 * lists through readList: inventoryItems with InventoryItemDeserializer and popups with
 * PopupDeserializer. The same options object is passed to each read, both list reads included.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.Popup;
import com.dramezo.api.dto.PurchaseResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PurchaseResponseDeserializer implements Deserializer<PurchaseResponse> {

    public static final PurchaseResponseDeserializer INSTANCE = new PurchaseResponseDeserializer();

    @Override
    public PurchaseResponse deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPurchaseResponse(node, options);
    }

    public PurchaseResponse readPurchaseResponse(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct PurchaseResponse object with " + node.getNodeType(),
                        node.asText(), PurchaseResponse.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // readList receives both the element class and the element deserializer. popups reuse
        // PopupDeserializer.INSTANCE, so a change to popup parsing affects this response as well.
        // Arguments must keep the constructor's order.
        return new PurchaseResponse(

                JsonFields.readBoolean(objectNode, "queryInventoryItems", options),

                JsonFields.readList(objectNode, "inventoryItems", InventoryItem.class, InventoryItemDeserializer.INSTANCE, options),

                JsonFields.readList(objectNode, "popups", Popup.class, PopupDeserializer.INSTANCE, options)

        );
    }

}
