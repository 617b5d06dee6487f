package com.dramezo.api.dto.json;

import com.dramezo.api.event.gcm.GcmFriendAdded;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Reads a GcmFriendAdded push payload.
 */
public class GcmFriendAddedDeserializer implements Deserializer {

    public static final GcmFriendAddedDeserializer INSTANCE = new GcmFriendAddedDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializationContext context)
            throws JsonProcessingException {
        return parseGcmFriendAdded(rootNode, context);
    }

    public GcmFriendAdded parseGcmFriendAdded(final JsonNode rootNode, final DeserializationContext context)
            throws JsonProcessingException {
        GcmFriendAdded friendAdded = null;
        // An absent or JSON-null root gives null.
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                // Strict mode rejects a non-object root; lenient mode returns null.
                if (context.strictFormat)
                    throw new InvalidFormatException("cannot construct GcmFriendAdded object with " + rootNode.getNodeType(),
                            rootNode.asText(), GcmFriendAdded.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // Nine positional arguments with string and boolean readers interleaved, so
                // inMatchFriend, requestedByMe, soundOn and vibrateOn must each sit where the
                // constructor expects a boolean. Here soundOn and vibrateOn are booleans, unlike
                // the string flags of the attraction notification.
                friendAdded = new GcmFriendAdded(JsonFieldCodecs.readString(objectNode, "userId", context),
                        JsonFieldCodecs.readBoolean(objectNode, "inMatchFriend", context),
                        JsonFieldCodecs.readBoolean(objectNode, "requestedByMe", context),
                        JsonFieldCodecs.readString(objectNode, "matchId", context),
                        JsonFieldCodecs.readString(objectNode, "friendId", context),
                        JsonFieldCodecs.readString(objectNode, "simpleName", context),
                        JsonFieldCodecs.readString(objectNode, "smallProfileImageUrl", context),
                        JsonFieldCodecs.readBoolean(objectNode, "soundOn", context),
                        JsonFieldCodecs.readBoolean(objectNode, "vibrateOn", context));
            }
        }
        return friendAdded;
    }
}
