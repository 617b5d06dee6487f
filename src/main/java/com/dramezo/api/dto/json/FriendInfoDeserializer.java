package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.InterestInfo;
import com.dramezo.api.dto.Location;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Reads the full FriendInfo record; FriendListItemDeserializer reads a subset of the same field
 * names.
 */
public class FriendInfoDeserializer implements Deserializer {

    public static final FriendInfoDeserializer INSTANCE = new FriendInfoDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializationContext context)
            throws JsonProcessingException {
        return parseFriendInfo(rootNode, context);
    }

    public FriendInfo parseFriendInfo(final JsonNode rootNode, final DeserializationContext context)
            throws JsonProcessingException {
        FriendInfo friendInfo = null;
        // An absent root or JSON null yields null.
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                // Only strictFormat turns a non-object root into InvalidFormatException; otherwise
                // null is returned.
                if (context.strictFormat)
                    throw new InvalidFormatException("cannot construct FriendInfo object with " + rootNode.getNodeType(),
                            rootNode.asText(), FriendInfo.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // All 23 arguments are positional and must match the FriendInfo constructor
                // exactly; many adjacent parameters share a type, so a swap would still compile.
                // hidden and recentlyAdded use the primitive boolean reader, while deleted,
                // nonBlockable, favorite and coolPointSent are boxed and may carry null. location
                // and interestInfos are delegated to LocationDeserializer and
                // InterestInfoDeserializer.
                friendInfo = new FriendInfo(
                        JsonFieldCodecs.readString(objectNode, "friendId", context),
                        JsonFieldCodecs.readString(objectNode, "state", context),
                        JsonFieldCodecs.readString(objectNode, "simpleName", context),
                        JsonFieldCodecs.readString(objectNode, "gender", context),
                        JsonFieldCodecs.readObject(objectNode, "location", Location.class, LocationDeserializer.INSTANCE, context),
                        JsonFieldCodecs.readString(objectNode, "popularity", context),
                        JsonFieldCodecs.readString(objectNode, "smallPictureUrl", context),
                        JsonFieldCodecs.readString(objectNode, "largePictureUrl", context),
                        JsonFieldCodecs.readString(objectNode, "smallProfileImageUrl", context),
                        JsonFieldCodecs.readString(objectNode, "largeProfileImageUrl", context),
                        JsonFieldCodecs.readString(objectNode, "messageThreadId", context),
                        JsonFieldCodecs.readString(objectNode, "profileMessage", context),
                        JsonFieldCodecs.readString(objectNode, "friendType", context),
                        JsonFieldCodecs.readBoolean(objectNode, "hidden", context),
                        JsonFieldCodecs.readBoolean(objectNode, "recentlyAdded", context),
                        JsonFieldCodecs.readBoxedBoolean(objectNode, "deleted", context),
                        JsonFieldCodecs.readBoxedBoolean(objectNode, "nonBlockable", context),
                        JsonFieldCodecs.readBoxedBoolean(objectNode, "favorite", context),
                        JsonFieldCodecs.readLong(objectNode, "coolPoint", context),
                        JsonFieldCodecs.readBoxedBoolean(objectNode, "coolPointSent", context),
                        JsonFieldCodecs.readList(objectNode, "interestInfos", InterestInfo.class, InterestInfoDeserializer.INSTANCE, context),
                        JsonFieldCodecs.readBoxedInteger(objectNode, "age", context),
                        JsonFieldCodecs.readBoxedLong(objectNode, "goodCount", context));
            }
        }
        return friendInfo;
    }

}
