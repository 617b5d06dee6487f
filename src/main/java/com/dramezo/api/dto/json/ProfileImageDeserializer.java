/*
 * Reads a ProfileImage from a JSON object node as three strings, profileImageId, profileImageUrl
 * and thumbnailImageUrl, using JsonFields with the caller's options. ProfileImageSerializer writes
 * these same three keys, so the two classes agree on field names.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ProfileImage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ProfileImageDeserializer implements Deserializer<ProfileImage> {

    public static final ProfileImageDeserializer INSTANCE = new ProfileImageDeserializer();

    @Override
    public ProfileImage deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readProfileImage(node, options);
    }

    public ProfileImage readProfileImage(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        // This branch is the only place strictFormat is read directly in this method; for an
        // object, options are passed on to each JsonFields read.
        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct ProfileImage object with " + node.getNodeType(),
                        node.asText(), ProfileImage.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // Order is profileImageId, profileImageUrl, then thumbnailImageUrl, matching the
        // constructor by position.
        return new ProfileImage(

                JsonFields.readString(objectNode, "profileImageId", options),

                JsonFields.readString(objectNode, "profileImageUrl", options),

                JsonFields.readString(objectNode, "thumbnailImageUrl", options)

        );
    }

}
