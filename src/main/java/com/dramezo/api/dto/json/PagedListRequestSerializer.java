/*
 * Writes a PagedListRequest as an object node with cursor then maxListLen, or as a JSON null node
 * for a null request. These are the same two keys ListGemTransactionRequestSerializer writes
 * before gemInventoryId.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.PagedListRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BaseJsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PagedListRequestSerializer implements Serializer<PagedListRequest> {
    public static final PagedListRequestSerializer INSTANCE = new PagedListRequestSerializer();

    @Override
    public JsonNode serialize(PagedListRequest obj, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
        BaseJsonNode result;
        if (obj == null) {
            result = nodeFactory.nullNode();
        } else {
            ObjectNode json = nodeFactory.objectNode();
            // The result is this node, filled by the two puts below; if getCursor returns a null
            // String, Jackson's put stores a JSON null under the key rather than omitting it.
            result = json;

            // cursor
            json.put("cursor", obj.getCursor());

            // max list length
            json.put("maxListLen", obj.getMaxListLen());
        }
        return result;
    }

}
