/*
 * Reads a friend candidate's profile from a JSON object. It takes five strings (id, name, gender
 * and two profile image URLs) and two flags saying whether the candidate is already a friend or is
 * blocked. The lookup response deserializer uses it as the nested parser for its candidate field.
 * Absent or JSON-null input gives null. A non-object node throws InvalidFormatException under
 * strict format and gives null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FriendCandidateInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FriendCandidateInfoDeserializer implements Deserializer {

    public static final FriendCandidateInfoDeserializer INSTANCE = new FriendCandidateInfoDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseFriendCandidateInfo(rootNode, context);
    }

    public FriendCandidateInfo parseFriendCandidateInfo(final JsonNode rootNode,
            final DeserializeOptions context) throws JsonProcessingException {
        FriendCandidateInfo friendCandidateInfo = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct FriendCandidateInfo object with " + rootNode.getNodeType(), rootNode.asText(),
                            FriendCandidateInfo.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // The seven reads must follow the constructor's parameter order. The friend and
                // blocked flags use readBoolean, not the boxed variant that other deserializers
                // here use, so any change of helper has to match the constructor's parameter
                // types.
                friendCandidateInfo = new FriendCandidateInfo(
                        JsonFields.readString(objectNode, "azarId", context),
                        JsonFields.readString(objectNode, "simpleName", context),
                        JsonFields.readString(objectNode, "gender", context),
                        JsonFields.readString(objectNode, "smallProfileImageUrl", context),
                        JsonFields.readString(objectNode, "largeProfileImageUrl", context),
                        JsonFields.readBoolean(objectNode, "friend", context),
                        JsonFields.readBoolean(objectNode, "blocked", context));
            }
        }
        return friendCandidateInfo;
    }
}
