/*
 * Writes a ProfileImage as a JSON object with profileImageId, profileImageUrl and
 * thumbnailImageUrl, the keys ProfileImageDeserializer reads.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ProfileImage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ProfileImageSerializer implements Serializer<ProfileImage> {

    public static final ProfileImageSerializer INSTANCE = new ProfileImageSerializer();

    @Override
    public JsonNode serialize(ProfileImage obj, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
        // Null input returns a JSON null node instead of an empty object, so the result is never a
        // Java null.
        if (obj == null) {
            return factory.nullNode();
        }

        ObjectNode node = factory.objectNode();

        node.put("profileImageId", obj.getProfileImageId());

        node.put("profileImageUrl", obj.getProfileImageUrl());

        node.put("thumbnailImageUrl", obj.getThumbnailImageUrl());

        return node;
    }

}
