/*
 * Writes a ListGemTransactionRequest as a Jackson object node with cursor, maxListLen and
 * gemInventoryId, in that key order; a null request becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ListGemTransactionRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BaseJsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ListGemTransactionRequestSerializer implements Serializer<ListGemTransactionRequest> {
    /**
     * Stateless singleton shared by all callers.
     */
    public static final ListGemTransactionRequestSerializer INSTANCE = new ListGemTransactionRequestSerializer();

    @Override
    public JsonNode serialize(ListGemTransactionRequest obj, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
        BaseJsonNode result;
        if (obj == null) {
            result = nodeFactory.nullNode();
        } else {
            ObjectNode json = nodeFactory.objectNode();
            // The returned reference is this node, so the three puts below end up in the result.
            // None of the values are nested, so the context is not consulted here.
            result = json;

            // cursor
            json.put("cursor", obj.getCursor());

            // max list length
            json.put("maxListLen", obj.getMaxListLen());

            // gem inventory ID
            json.put("gemInventoryId", obj.getGemInventoryId());
        }
        return result;
    }

}
