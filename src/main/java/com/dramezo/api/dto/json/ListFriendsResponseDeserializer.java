/*
 * Reads a ListFriendsResponse from a Jackson tree. A missing or null node gives null, and a
 * non-object either throws or gives null depending on context.strictFormat. For an object node,
 * list, hasNext and cursor are read through JsonFields, with each list element decoded by
 * FriendListItemDeserializer.INSTANCE.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FriendListItem;
import com.dramezo.api.dto.ListFriendsResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.List;

public class ListFriendsResponseDeserializer implements Deserializer {
    public static final ListFriendsResponseDeserializer INSTANCE = new ListFriendsResponseDeserializer();

    /**
     * Untyped entry point for generic callers; it only forwards to readListFriendsResponse, which
     * typed callers can use directly to avoid a cast.
     */
    @Override
    public Object deserialize(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        return readListFriendsResponse(json, context);
    }

    public ListFriendsResponse readListFriendsResponse(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        ListFriendsResponse obj = null;
        if (json == null || json.isNull()) {
            // Do nothing.
        } else if (!json.isObject()) {
            // Example: an array such as [1,2] with strictFormat true throws with a message ending
            // in ARRAY; with strictFormat false the method falls through and returns null.
            if (context.strictFormat) {
                throw new InvalidFormatException("cannot construct ListFriendsResponse object with " + json.getNodeType(), json.asText(), ListFriendsResponse.class);
            }
        } else {
            ObjectNode objectNode = (ObjectNode) json;

            // list
            List<FriendListItem> list = JsonFields.readList(objectNode, "list", FriendListItem.class, FriendListItemDeserializer.INSTANCE, context);

            // hasNext
            boolean hasNext = JsonFields.readBoolean(objectNode, "hasNext", context);

            // cursor
            String cursor = JsonFields.readString(objectNode, "cursor", context);

            // construct the response object
            obj = new ListFriendsResponse(list, hasNext, cursor);
        }
        return obj;
    }

}
