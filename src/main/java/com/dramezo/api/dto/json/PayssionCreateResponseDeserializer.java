/*
 * Builds a PayssionCreateResponse from a Jackson JSON object node by reading two string fields,
 * redirectUrl and transactionId, through JsonFields. Null and non-object input is screened out
 * first. The deserialize entry point only forwards to the read method, so both take the same input
 * and give the same result.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.android.PayssionCreateResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PayssionCreateResponseDeserializer implements Deserializer<PayssionCreateResponse> {

    /**
     * The class has no fields, so this one shared instance carries no state from call to call.
     */
    public static final PayssionCreateResponseDeserializer INSTANCE = new PayssionCreateResponseDeserializer();

    @Override
    public PayssionCreateResponse deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPayssionCreateResponse(node, options);
    }

    public PayssionCreateResponse readPayssionCreateResponse(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            // Example: a JSON string node in place of the object fails here when strictFormat is
            // true, and yields null when it is false.
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct PayssionCreateResponse object with " + node.getNodeType(),
                        node.asText(), PayssionCreateResponse.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        return new PayssionCreateResponse(

                JsonFields.readString(objectNode, "redirectUrl", options),

                JsonFields.readString(objectNode, "transactionId", options)

        );
    }

}
