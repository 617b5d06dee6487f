/*
 * Reads a page of attraction history into a UserAttractionHistoryResponse. The list array goes to
 * JsonFields.readList with AttractedUserInfoDeserializer as the element reader, hasNext is read as
 * a boolean and cursor as a string. Null or JSON null gives null. Any other non-object gives null,
 * or an InvalidFormatException when ctx.strictFormat is set. deserialize forwards to the typed
 * method.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.AttractedUserInfo;
import com.dramezo.api.dto.UserAttractionHistoryResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class UserAttractionHistoryResponseDeserializer implements Deserializer {

    public static final UserAttractionHistoryResponseDeserializer INSTANCE = new UserAttractionHistoryResponseDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions ctx) throws JsonProcessingException {
        return readUserAttractionHistoryResponse(node, ctx);
    }

    public UserAttractionHistoryResponse readUserAttractionHistoryResponse(JsonNode node, DeserializeOptions ctx)
            throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (ctx.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct UserAttractionHistoryResponse object with " + node.getNodeType(),
                        node.asText(), UserAttractionHistoryResponse.class);
            }
            return null;
        }
        ObjectNode objectNode = (ObjectNode) node;

        // Reads are matched to the UserAttractionHistoryResponse constructor by position: list,
        // then hasNext, then cursor. A new field must be read at the same position as its
        // constructor parameter.
        return new UserAttractionHistoryResponse(
                JsonFields.readList(objectNode, "list", AttractedUserInfo.class, AttractedUserInfoDeserializer.INSTANCE, ctx),
                JsonFields.readBoolean(objectNode, "hasNext", ctx),
                JsonFields.readString(objectNode, "cursor", ctx));
    }

}
