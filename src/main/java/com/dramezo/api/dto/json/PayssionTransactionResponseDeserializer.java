/*
 * Reads a JSON object node into a PayssionTransactionResponse holding a single flag, successful,
 * taken through JsonFields.readBoolean. Null or JSON-null input returns null. A non-object node
 * either throws InvalidFormatException or returns null, depending on strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.android.PayssionTransactionResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PayssionTransactionResponseDeserializer implements Deserializer<PayssionTransactionResponse> {

    public static final PayssionTransactionResponseDeserializer INSTANCE = new PayssionTransactionResponseDeserializer();

    @Override
    public PayssionTransactionResponse deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPayssionTransactionResponse(node, options);
    }

    public PayssionTransactionResponse readPayssionTransactionResponse(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct PayssionTransactionResponse object with " + node.getNodeType(),
                        node.asText(), PayssionTransactionResponse.class);
            } else {
                return null;
            }
        }

        // The cast relies on the isObject() check above; among Jackson's own node classes, an
        // object node is an ObjectNode.
        ObjectNode objectNode = (ObjectNode) node;

        // How a missing or non-boolean successful field is treated is decided inside
        // JsonFields.readBoolean with the given options.
        return new PayssionTransactionResponse(

                JsonFields.readBoolean(objectNode, "successful", options)

        );
    }

}
