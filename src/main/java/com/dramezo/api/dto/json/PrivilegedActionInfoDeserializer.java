/*
 * Decodes a PrivilegedActionInfo from a JSON object node. It reads an actionId string, a gemCost
 * through readBoxedInteger and an acceptsBonusGem flag through readBoolean. Every read gets the
 * caller's options.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.PrivilegedActionInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PrivilegedActionInfoDeserializer implements Deserializer<PrivilegedActionInfo> {

    public static final PrivilegedActionInfoDeserializer INSTANCE = new PrivilegedActionInfoDeserializer();

    @Override
    public PrivilegedActionInfo deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPrivilegedActionInfo(node, options);
    }

    public PrivilegedActionInfo readPrivilegedActionInfo(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        // Example: a number node such as 5 in place of the object throws InvalidFormatException
        // when strictFormat is true, and its message ends with the node type NUMBER. When
        // strictFormat is false the method returns null.
        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct PrivilegedActionInfo object with " + node.getNodeType(),
                        node.asText(), PrivilegedActionInfo.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // gemCost and acceptsBonusGem use different readers; keep each reader paired with its
        // constructor parameter and in positional order.
        return new PrivilegedActionInfo(

                JsonFields.readString(objectNode, "actionId", options),

                JsonFields.readBoxedInteger(objectNode, "gemCost", options),

                JsonFields.readBoolean(objectNode, "acceptsBonusGem", options)

        );
    }

}
