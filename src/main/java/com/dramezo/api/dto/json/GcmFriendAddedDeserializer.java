/*
 * Decodes a GCM friend-added push into a GcmFriendAdded. It reads nine fields: the user, match and
 * friend ids, the simple name and a small profile image URL as strings, and four primitive
 * booleans for the in-match flag, who sent the request, sound and vibration. Absent or JSON-null
 * input returns null. A non-object node throws InvalidFormatException under strict format and
 * returns null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.gcm.GcmFriendAdded;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmFriendAddedDeserializer implements Deserializer {

    public static final GcmFriendAddedDeserializer INSTANCE = new GcmFriendAddedDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseGcmFriendAdded(rootNode, context);
    }

    public GcmFriendAdded parseGcmFriendAdded(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        GcmFriendAdded friendAdded = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException("cannot construct GcmFriendAdded object with " + rootNode.getNodeType(),
                            rootNode.asText(), GcmFriendAdded.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // The booleans are split around the string fields: two come right after userId and
                // two come at the end. The order of reads has to mirror the GcmFriendAdded
                // constructor exactly.
                friendAdded = new GcmFriendAdded(JsonFields.readString(objectNode, "userId", context),
                        JsonFields.readBoolean(objectNode, "inMatchFriend", context),
                        JsonFields.readBoolean(objectNode, "requestedByMe", context),
                        JsonFields.readString(objectNode, "matchId", context),
                        JsonFields.readString(objectNode, "friendId", context),
                        JsonFields.readString(objectNode, "simpleName", context),
                        JsonFields.readString(objectNode, "smallProfileImageUrl", context),
                        JsonFields.readBoolean(objectNode, "soundOn", context),
                        JsonFields.readBoolean(objectNode, "vibrateOn", context));
            }
        }
        return friendAdded;
    }
}
