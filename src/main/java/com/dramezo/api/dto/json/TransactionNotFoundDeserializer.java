/*
 * Reads a JSON value into a TransactionNotFoundException. A null reference or JSON null gives
 * null. A non-object throws InvalidFormatException when ctx.strictFormat is set and gives null
 * otherwise. Any object, whatever fields it has, produces a new exception with no data taken from
 * the JSON. deserialize is the untyped entry point and forwards here.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.TransactionNotFoundException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class TransactionNotFoundDeserializer implements Deserializer {

    public static final TransactionNotFoundDeserializer INSTANCE = new TransactionNotFoundDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions ctx) throws JsonProcessingException {
        return readTransactionNotFound(node, ctx);
    }

    public TransactionNotFoundException readTransactionNotFound(JsonNode node, DeserializeOptions ctx)
            throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (ctx.strictFormat) {
                // The message names the node type, for example ARRAY for a JSON array, and the
                // node's text is recorded as the rejected value.
                throw new InvalidFormatException(
                        "cannot construct TransactionNotFoundException object with " + node.getNodeType(),
                        node.asText(), TransactionNotFoundException.class);
            }
            return null;
        }
        ObjectNode objectNode = (ObjectNode) node;

        return new TransactionNotFoundException();
    }

}
