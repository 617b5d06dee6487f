/*
 * Reads a version object into a Version from its integer code and string name, passed to the
 * constructor in that order. Null or JSON null gives null. A non-object gives null, or
 * InvalidFormatException when ctx.strictFormat is set. VersionResponseDeserializer uses the shared
 * INSTANCE for each of its three version fields.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.Version;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VersionDeserializer implements Deserializer {

    public static final VersionDeserializer INSTANCE = new VersionDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions ctx) throws JsonProcessingException {
        return readVersion(node, ctx);
    }

    public Version readVersion(JsonNode node, DeserializeOptions ctx)
            throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            // In strict mode a mismatched node, for example a bare string or number given where a
            // version object is expected, raises an exception instead of yielding null.
            if (ctx.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct Version object with " + node.getNodeType(),
                        node.asText(), Version.class);
            }
            return null;
        }
        ObjectNode objectNode = (ObjectNode) node;

        return new Version(
                JsonFields.readInt(objectNode, "code", ctx),
                JsonFields.readString(objectNode, "name", ctx));
    }

}
