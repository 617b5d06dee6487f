/*
 * Rebuilds a ListGemTransactionResponse from a Jackson tree. Input that is absent or JSON null
 * yields null. A non-object node is rejected with InvalidFormatException under
 * context.strictFormat and otherwise yields null. For an object node, the list (decoded by
 * GemTransactionInfoDeserializer.INSTANCE), hasNext and cursor are read via JsonFields and passed
 * to the constructor in that order.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.GemTransactionInfo;
import com.dramezo.api.dto.ListGemTransactionResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.List;

public class ListGemTransactionResponseDeserializer implements Deserializer {
    public static final ListGemTransactionResponseDeserializer INSTANCE = new ListGemTransactionResponseDeserializer();

    @Override
    public Object deserialize(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        // Interface entry point; the typed method does the work.
        return readListGemTransactionResponse(json, context);
    }

    public ListGemTransactionResponse readListGemTransactionResponse(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        // Stays null unless the object branch runs, which is how both the null-input case and the
        // lenient non-object case return null.
        ListGemTransactionResponse obj = null;
        if (json == null || json.isNull()) {
            // Do nothing.
        } else if (!json.isObject()) {
            if (context.strictFormat) {
                throw new InvalidFormatException("cannot construct ListGemTransactionResponse object with " + json.getNodeType(), json.asText(), ListGemTransactionResponse.class);
            }
        } else {
            ObjectNode objectNode = (ObjectNode) json;

            // list
            List<GemTransactionInfo> list = JsonFields.readList(objectNode, "list", GemTransactionInfo.class, GemTransactionInfoDeserializer.INSTANCE, context);

            // hasNext
            boolean hasNext = JsonFields.readBoolean(objectNode, "hasNext", context);

            // cursor
            String cursor = JsonFields.readString(objectNode, "cursor", context);

            // construct the response object
            obj = new ListGemTransactionResponse(list, hasNext, cursor);
        }
        return obj;
    }

}
