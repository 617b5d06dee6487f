/*
 * Parses the response of a friend candidate lookup: a found flag and a nested candidate profile.
 * The nested object goes to JsonFields.readObject along with the FriendCandidateInfoDeserializer
 * singleton, so the outer and inner levels share one options object. Absent or JSON-null input
 * returns null. A non-object root throws InvalidFormatException only under strict format.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FriendCandidateInfo;
import com.dramezo.api.dto.FriendCandidateLookupResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FriendCandidateResponseDeserializer implements Deserializer {

    public static final FriendCandidateResponseDeserializer INSTANCE = new FriendCandidateResponseDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseFriendCandidateResponse(rootNode, context);
    }

    public FriendCandidateLookupResponse parseFriendCandidateResponse(final JsonNode rootNode,
            final DeserializeOptions context) throws JsonProcessingException {
        FriendCandidateLookupResponse friendCandidateResponse = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct FriendCandidateResponse object with " + rootNode.getNodeType(), rootNode.asText(),
                            FriendCandidateLookupResponse.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // The flag is read first and the nested profile second, matching the constructor.
                // Reusing the shared singleton means candidate info is parsed the same way whether
                // it arrives on its own or inside this response.
                friendCandidateResponse = new FriendCandidateLookupResponse(
                        JsonFields.readBoolean(objectNode, "found", context),
                        JsonFields.readObject(objectNode, "friendCandidateInfo", FriendCandidateInfo.class,
                                FriendCandidateInfoDeserializer.INSTANCE, context));
            }
        }
        return friendCandidateResponse;
    }
}
