/*
 * Builds the full FriendInfo profile from a JSON object by reading 23 fields in constructor order.
 * Most fields are strings. It also reads a nested Location through LocationDeserializer and a list
 * of InterestInfo through readList with InterestInfoDeserializer. Flags and counters are a mix of
 * primitive and boxed reads. Java-null or JSON-null input returns null. A non-object node throws
 * InvalidFormatException under strict format and returns null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.InterestInfo;
import com.dramezo.api.dto.Location;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FriendInfoDeserializer implements Deserializer {

    public static final FriendInfoDeserializer INSTANCE = new FriendInfoDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseFriendInfo(rootNode, context);
    }

    public FriendInfo parseFriendInfo(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        FriendInfo friendInfo = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException("cannot construct FriendInfo object with " + rootNode.getNodeType(),
                            rootNode.asText(), FriendInfo.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // The constructor takes 23 positional arguments, and thirteen of them are strings
                // read back to back. The compiler cannot catch two of those being swapped, so keep
                // this order identical to the FriendInfo constructor whenever a field is added or
                // removed.
                friendInfo = new FriendInfo(
                        JsonFields.readString(objectNode, "friendId", context),
                        JsonFields.readString(objectNode, "state", context),
                        JsonFields.readString(objectNode, "simpleName", context),
                        JsonFields.readString(objectNode, "gender", context),
                        JsonFields.readObject(objectNode, "location", Location.class, LocationDeserializer.INSTANCE, context),
                        JsonFields.readString(objectNode, "popularity", context),
                        JsonFields.readString(objectNode, "smallPictureUrl", context),
                        JsonFields.readString(objectNode, "largePictureUrl", context),
                        JsonFields.readString(objectNode, "smallProfileImageUrl", context),
                        JsonFields.readString(objectNode, "largeProfileImageUrl", context),
                        JsonFields.readString(objectNode, "messageThreadId", context),
                        JsonFields.readString(objectNode, "profileMessage", context),
                        JsonFields.readString(objectNode, "friendType", context),
                        JsonFields.readBoolean(objectNode, "hidden", context),
                        JsonFields.readBoolean(objectNode, "recentlyAdded", context),
                        JsonFields.readBoxedBoolean(objectNode, "deleted", context),
                        JsonFields.readBoxedBoolean(objectNode, "nonBlockable", context),
                        JsonFields.readBoxedBoolean(objectNode, "favorite", context),
                        JsonFields.readLong(objectNode, "coolPoint", context),
                        JsonFields.readBoxedBoolean(objectNode, "coolPointSent", context),
                        JsonFields.readList(objectNode, "interestInfos", InterestInfo.class, InterestInfoDeserializer.INSTANCE, context),
                        JsonFields.readBoxedInteger(objectNode, "age", context),
                        JsonFields.readBoxedLong(objectNode, "goodCount", context));
            }
        }
        return friendInfo;
    }

}
