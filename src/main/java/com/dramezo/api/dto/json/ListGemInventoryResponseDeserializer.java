/*
 * Decodes a ListGemInventoryResponse page from a Jackson tree. Null or JSON null input returns
 * null. A node that is not an object throws InvalidFormatException when context.strictFormat is
 * set and otherwise returns null. For an object, list, hasNext and cursor are pulled out by
 * JsonFields, each list entry going through GemInventoryInfoDeserializer.INSTANCE.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.GemInventoryInfo;
import com.dramezo.api.dto.ListGemInventoryResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.List;

public class ListGemInventoryResponseDeserializer implements Deserializer {
    public static final ListGemInventoryResponseDeserializer INSTANCE = new ListGemInventoryResponseDeserializer();

    @Override
    public Object deserialize(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        // Forwards to the typed reader so generic code can use this class through the Deserializer
        // interface.
        return readListGemInventoryResponse(json, context);
    }

    public ListGemInventoryResponse readListGemInventoryResponse(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        ListGemInventoryResponse obj = null;
        if (json == null || json.isNull()) {
            // Do nothing.
        } else if (!json.isObject()) {
            if (context.strictFormat) {
                // The message names the node type: a string node "x" gives "... with STRING", and
                // json.asText() supplies "x" as the rejected value.
                throw new InvalidFormatException("cannot construct ListGemInventoryResponse object with " + json.getNodeType(), json.asText(), ListGemInventoryResponse.class);
            }
        } else {
            ObjectNode objectNode = (ObjectNode) json;

            // list items
            List<GemInventoryInfo> list = JsonFields.readList(objectNode, "list", GemInventoryInfo.class, GemInventoryInfoDeserializer.INSTANCE, context);

            // hasNext
            boolean hasNext = JsonFields.readBoolean(objectNode, "hasNext", context);

            // cursor
            String cursor = JsonFields.readString(objectNode, "cursor", context);

            // construct the response object
            obj = new ListGemInventoryResponse(list, hasNext, cursor);
        }
        return obj;
    }

}
