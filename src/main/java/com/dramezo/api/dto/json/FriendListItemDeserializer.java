package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FriendListItem;
import com.dramezo.api.dto.Location;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Reads a FriendListItem, a subset of the FriendInfo fields under the same JSON names.
 */
public class FriendListItemDeserializer implements Deserializer {

    public static final FriendListItemDeserializer INSTANCE = new FriendListItemDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializationContext context)
            throws JsonProcessingException {
        return parseFriendListItem(rootNode, context);
    }

    public FriendListItem parseFriendListItem(final JsonNode rootNode, final DeserializationContext context)
            throws JsonProcessingException {
        FriendListItem friendListItem = null;
        // An absent or JSON-null root gives null.
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                // A non-object root throws only under strictFormat; lenient mode returns null.
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct FriendListItem object with " + rootNode.getNodeType(), rootNode.asText(),
                            FriendListItem.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // Fifteen positional arguments in constructor order; many adjacent ones are
                // strings, so a swap would compile silently. hidden and recentlyAdded are
                // primitive; nonBlockable, favorite, age and goodCount are boxed and may carry
                // null. location is delegated to LocationDeserializer.
                friendListItem = new FriendListItem(JsonFieldCodecs.readString(objectNode, "friendId", context),
                        JsonFieldCodecs.readString(objectNode, "state", context),
                        JsonFieldCodecs.readString(objectNode, "simpleName", context),
                        JsonFieldCodecs.readString(objectNode, "gender", context),
                        JsonFieldCodecs.readObject(objectNode, "location", Location.class, LocationDeserializer.INSTANCE, context),
                        JsonFieldCodecs.readString(objectNode, "smallProfileImageUrl", context),
                        JsonFieldCodecs.readString(objectNode, "largeProfileImageUrl", context),
                        JsonFieldCodecs.readString(objectNode, "messageThreadId", context),
                        JsonFieldCodecs.readString(objectNode, "friendType", context),
                        JsonFieldCodecs.readBoolean(objectNode, "hidden", context),
                        JsonFieldCodecs.readBoolean(objectNode, "recentlyAdded", context),
                        JsonFieldCodecs.readBoxedBoolean(objectNode, "nonBlockable", context),
                        JsonFieldCodecs.readBoxedBoolean(objectNode, "favorite", context),
                        JsonFieldCodecs.readBoxedInteger(objectNode, "age", context),
                        JsonFieldCodecs.readBoxedLong(objectNode, "goodCount", context));
            }
        }
        return friendListItem;
    }
}
