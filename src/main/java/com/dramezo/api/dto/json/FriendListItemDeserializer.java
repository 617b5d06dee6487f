/*
 * Reads the lighter FriendListItem from a JSON object. It uses the same keys as the full friend
 * profile but only 15 of them. It leaves out popularity, picture URLs, the profile message, cool
 * points and interests. Location is parsed through the LocationDeserializer singleton. Absent or
 * JSON-null input gives null. A non-object node throws InvalidFormatException under strict format
 * and gives null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FriendListItem;
import com.dramezo.api.dto.Location;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FriendListItemDeserializer implements Deserializer {

    public static final FriendListItemDeserializer INSTANCE = new FriendListItemDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseFriendListItem(rootNode, context);
    }

    public FriendListItem parseFriendListItem(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        FriendListItem friendListItem = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct FriendListItem object with " + rootNode.getNodeType(), rootNode.asText(),
                            FriendListItem.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // The arguments are positional. friendId, state, simpleName and gender are four
                // consecutive strings, so their order has to follow the FriendListItem constructor
                // exactly.
                friendListItem = new FriendListItem(JsonFields.readString(objectNode, "friendId", context),
                        JsonFields.readString(objectNode, "state", context),
                        JsonFields.readString(objectNode, "simpleName", context),
                        JsonFields.readString(objectNode, "gender", context),
                        JsonFields.readObject(objectNode, "location", Location.class, LocationDeserializer.INSTANCE, context),
                        JsonFields.readString(objectNode, "smallProfileImageUrl", context),
                        JsonFields.readString(objectNode, "largeProfileImageUrl", context),
                        JsonFields.readString(objectNode, "messageThreadId", context),
                        JsonFields.readString(objectNode, "friendType", context),
                        JsonFields.readBoolean(objectNode, "hidden", context),
                        JsonFields.readBoolean(objectNode, "recentlyAdded", context),
                        JsonFields.readBoxedBoolean(objectNode, "nonBlockable", context),
                        JsonFields.readBoxedBoolean(objectNode, "favorite", context),
                        JsonFields.readBoxedInteger(objectNode, "age", context),
                        JsonFields.readBoxedLong(objectNode, "goodCount", context));
            }
        }
        return friendListItem;
    }
}
