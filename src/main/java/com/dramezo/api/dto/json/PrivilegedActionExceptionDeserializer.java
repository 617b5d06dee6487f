/*
 * Rebuilds a PrivilegedActionException from a JSON object node. It reads a reason string, an
 * extraInfo object decoded by FreeQuotaInfoDeserializer and a wouldCostGems value read with
 * readBoxedInteger. Null or JSON-null input returns null rather than an exception object. A
 * non-object node is rejected or returned as null depending on strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FreeQuotaInfo;
import com.dramezo.api.exception.PrivilegedActionException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PrivilegedActionExceptionDeserializer implements Deserializer<PrivilegedActionException> {

    public static final PrivilegedActionExceptionDeserializer INSTANCE = new PrivilegedActionExceptionDeserializer();

    @Override
    public PrivilegedActionException deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPrivilegedActionException(node, options);
    }

    public PrivilegedActionException readPrivilegedActionException(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct PrivilegedActionException object with " + node.getNodeType(),
                        node.asText(), PrivilegedActionException.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // The nested extraInfo read receives the same options as the flat fields. Arguments are
        // positional, so reason, extraInfo and wouldCostGems must stay in the constructor's order.
        return new PrivilegedActionException(

                JsonFields.readString(objectNode, "reason", options),

                JsonFields.readObject(objectNode, "extraInfo", FreeQuotaInfo.class, FreeQuotaInfoDeserializer.INSTANCE, options),

                JsonFields.readBoxedInteger(objectNode, "wouldCostGems", options)

        );
    }

}
