/*
 * Decodes a version check response into a VersionResponse. It holds three Version objects,
 * minVersion, recVersion and latestVersion, each read through VersionDeserializer, plus the
 * updateUrl string. The caller's ctx is passed to every nested read. Null or JSON null gives null,
 * and a non-object gives null or, under strictFormat, an InvalidFormatException.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.Version;
import com.dramezo.api.dto.VersionResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VersionResponseDeserializer implements Deserializer {

    public static final VersionResponseDeserializer INSTANCE = new VersionResponseDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions ctx) throws JsonProcessingException {
        return readVersionResponse(node, ctx);
    }

    public VersionResponse readVersionResponse(JsonNode node, DeserializeOptions ctx)
            throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (ctx.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct VersionResponse object with " + node.getNodeType(),
                        node.asText(), VersionResponse.class);
            }
            return null;
        }
        ObjectNode objectNode = (ObjectNode) node;

        // The three Version arguments share a type, so only their order ties each key to its
        // constructor parameter. Swapping two of these reads would compile and silently mislabel
        // the versions.
        return new VersionResponse(
                JsonFields.readObject(objectNode, "minVersion", Version.class, VersionDeserializer.INSTANCE, ctx),
                JsonFields.readObject(objectNode, "recVersion", Version.class, VersionDeserializer.INSTANCE, ctx),
                JsonFields.readObject(objectNode, "latestVersion", Version.class, VersionDeserializer.INSTANCE, ctx),
                JsonFields.readString(objectNode, "updateUrl", ctx));
    }

}
