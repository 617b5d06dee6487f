/*
 * Reads a CreateInviteIdResponse, which holds one inviteId string, from a JSON tree. deserialize
 * forwards to read. A null reference or JSON null gives null, an object gives a new response, and
 * any other node gives null, or an InvalidFormatException when strictFormat is set.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.CreateInviteIdResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CreateInviteIdResponseDeserializer implements Deserializer {
    /**
     * The class holds no state, so one shared instance is enough.
     */
    public static final CreateInviteIdResponseDeserializer INSTANCE = new CreateInviteIdResponseDeserializer();

    @Override
    public Object deserialize(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        return read(jsonTree, options);
    }
    
    public CreateInviteIdResponse read(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        CreateInviteIdResponse ret = null;
        if (jsonTree == null || jsonTree.isNull()) {
            ret = null;
        } else if (jsonTree.isObject()) {
            final ObjectNode objectNode = (ObjectNode)jsonTree;
            // Only the inviteId key is read, so any other keys in the object have no effect on the
            // result.
            ret = 
                new CreateInviteIdResponse(
                    JsonFields.readString(objectNode, "inviteId", options)
                );
        } else {
            if (options.strictFormat) {
                throw new InvalidFormatException("cannot construct CreateInviteIdResponse object with " + jsonTree.getNodeType(), jsonTree.asText(), CreateInviteIdResponse.class);
            }
        }
        return ret;
    }
}
