/*
 * Produces a ProfileImageBannedException from a JSON object node using its no-argument
 * constructor, so the object's contents are never read. Null and JSON null map to null. Any other
 * non-object node throws InvalidFormatException when strictFormat is true and maps to null when it
 * is false.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.ProfileImageBannedException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ProfileImageBannedExceptionDeserializer implements Deserializer<ProfileImageBannedException> {

    public static final ProfileImageBannedExceptionDeserializer INSTANCE = new ProfileImageBannedExceptionDeserializer();

    @Override
    public ProfileImageBannedException deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readProfileImageBannedException(node, options);
    }

    public ProfileImageBannedException readProfileImageBannedException(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct ProfileImageBannedException object with " + node.getNodeType(),
                        node.asText(), ProfileImageBannedException.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // Since nothing is read from the node, an empty object and one full of fields yield
        // exceptions built the same way. Adding constructor arguments would need JsonFields reads
        // here.
        return new ProfileImageBannedException(

        );
    }

}
