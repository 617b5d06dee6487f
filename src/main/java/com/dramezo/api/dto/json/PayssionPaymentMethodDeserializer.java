/*
 * Turns a JSON object node into a PayssionPaymentMethod made of an id and a name string, each read
 * by JsonFields with the caller's options. A Java null or a JSON null gives null whatever the
 * options hold. Any other non-object node is handled according to strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.android.PayssionPaymentMethod;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PayssionPaymentMethodDeserializer implements Deserializer<PayssionPaymentMethod> {

    public static final PayssionPaymentMethodDeserializer INSTANCE = new PayssionPaymentMethodDeserializer();

    @Override
    public PayssionPaymentMethod deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPayssionPaymentMethod(node, options);
    }

    public PayssionPaymentMethod readPayssionPaymentMethod(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct PayssionPaymentMethod object with " + node.getNodeType(),
                        node.asText(), PayssionPaymentMethod.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // Arguments are positional and both are strings, so they must stay in the order of the
        // PayssionPaymentMethod constructor's parameters, or id and name would silently trade
        // places.
        return new PayssionPaymentMethod(

                JsonFields.readString(objectNode, "id", options),

                JsonFields.readString(objectNode, "name", options)

        );
    }

}
