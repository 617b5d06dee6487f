/*
 * Writes a UserProfile to JSON using the same 23 keys, in the same order, that
 * UserProfileDeserializer reads, so renaming a key on one side needs the same change on the other.
 * Scalars are put directly. Both locations go through LocationSerializer, the Instagram
 * integration info through its own serializer, and profileImages through JsonFields.serializeList
 * with ProfileImageSerializer, all sharing the node factory and ctx. A null profile becomes a JSON
 * null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.UserProfile;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class UserProfileSerializer implements Serializer<UserProfile> {

    public static final UserProfileSerializer INSTANCE = new UserProfileSerializer();

    @Override
    public JsonNode serialize(UserProfile value, JsonNodeFactory nodeFactory,
            SerializeOptions ctx) throws JsonProcessingException {
        if (value == null) {
            return nodeFactory.nullNode();
        }

        ObjectNode node = nodeFactory.objectNode();
        node.put("loginType", value.getLoginType());
        node.put("username", value.getUsername());
        node.put("simpleName", value.getSimpleName());
        node.put("gender", value.getGender());
        node.put("birthYear", value.getBirthYear());
        node.put("country", value.getCountry());
        node.put("language", value.getLanguage());
        // location and alternativeLocation share the stateless LocationSerializer INSTANCE.
        node.put("location", JsonFields.serialize(value.getLocation(), nodeFactory, LocationSerializer.INSTANCE, ctx));
        node.put("alternativeLocation", JsonFields.serialize(value.getAlternativeLocation(), nodeFactory, LocationSerializer.INSTANCE, ctx));
        node.put("thumbnailImageUrl", value.getThumbnailImageUrl());
        node.put("profileImageUrl", value.getProfileImageUrl());
        node.put("profileImageState", value.getProfileImageState());
        node.put("coolPoint", value.getCoolPoint());
        node.put("popularity", value.getPopularity());
        node.put("profileMessage", value.getProfileMessage());
        node.put("azarId", value.getAzarId());
        node.put("originalName", value.getOriginalName());
        node.put("instagramIntegrationInfo", JsonFields.serialize(value.getInstagramIntegrationInfo(), nodeFactory, InstagramIntegrationInfoSerializer.INSTANCE, ctx));
        node.put("nicknameReviewState", value.getNicknameReviewState());
        node.put("age", value.getAge());
        node.put("uniqueProfile", value.getUniqueProfile());
        // profileImages is the only collection in the profile, so it goes through serializeList
        // instead of serialize. The result is attached as a single child node under the key.
        node.put("profileImages", JsonFields.serializeList(value.getProfileImages(), nodeFactory, ProfileImageSerializer.INSTANCE, ctx));
        node.put("goodCount", value.getGoodCount());
        return node;
    }

}
