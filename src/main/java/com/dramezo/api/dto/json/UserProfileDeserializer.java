/*
 * Decodes a user profile object into a UserProfile by reading 23 keys and passing them to its
 * constructor by position. Scalars use the JsonFields string, int and long readers, while age,
 * uniqueProfile and goodCount use the boxed readers. The two locations, the Instagram integration
 * info and the profileImages list are delegated to their own deserializers with the same ctx. Null
 * input gives null. A non-object gives null, or InvalidFormatException when ctx.strictFormat is
 * set. UserProfileSerializer writes the same key names, so the two must be changed together.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InstagramIntegrationInfo;
import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.ProfileImage;
import com.dramezo.api.dto.UserProfile;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class UserProfileDeserializer implements Deserializer {

    public static final UserProfileDeserializer INSTANCE = new UserProfileDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions ctx) throws JsonProcessingException {
        return readUserProfile(node, ctx);
    }

    public UserProfile readUserProfile(JsonNode node, DeserializeOptions ctx)
            throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (ctx.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct UserProfile object with " + node.getNodeType(),
                        node.asText(), UserProfile.class);
            }
            return null;
        }
        ObjectNode objectNode = (ObjectNode) node;

        // Argument order is the constructor's parameter order, and many neighbouring arguments are
        // Strings. A misplaced read, for example swapping thumbnailImageUrl and profileImageUrl,
        // still compiles but silently puts each value into the other field.
        return new UserProfile(
                JsonFields.readString(objectNode, "loginType", ctx),
                JsonFields.readString(objectNode, "username", ctx),
                JsonFields.readString(objectNode, "simpleName", ctx),
                JsonFields.readString(objectNode, "gender", ctx),
                JsonFields.readInt(objectNode, "birthYear", ctx),
                JsonFields.readString(objectNode, "country", ctx),
                JsonFields.readString(objectNode, "language", ctx),
                JsonFields.readObject(objectNode, "location", Location.class, LocationDeserializer.INSTANCE, ctx),
                JsonFields.readObject(objectNode, "alternativeLocation", Location.class, LocationDeserializer.INSTANCE, ctx),
                JsonFields.readString(objectNode, "thumbnailImageUrl", ctx),
                JsonFields.readString(objectNode, "profileImageUrl", ctx),
                JsonFields.readString(objectNode, "profileImageState", ctx),
                JsonFields.readLong(objectNode, "coolPoint", ctx),
                JsonFields.readString(objectNode, "popularity", ctx),
                JsonFields.readString(objectNode, "profileMessage", ctx),
                JsonFields.readString(objectNode, "azarId", ctx),
                JsonFields.readString(objectNode, "originalName", ctx),
                JsonFields.readObject(objectNode, "instagramIntegrationInfo", InstagramIntegrationInfo.class, InstagramIntegrationInfoDeserializer.INSTANCE, ctx),
                JsonFields.readString(objectNode, "nicknameReviewState", ctx),
                JsonFields.readBoxedInteger(objectNode, "age", ctx),
                JsonFields.readBoxedInteger(objectNode, "uniqueProfile", ctx),
                JsonFields.readList(objectNode, "profileImages", ProfileImage.class, ProfileImageDeserializer.INSTANCE, ctx),
                JsonFields.readBoxedLong(objectNode, "goodCount", ctx));
    }

}
