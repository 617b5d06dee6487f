/*
 * Builds a Jackson object node from a CancelVideoCallRequest with two keys, messageThreadId and
 * messageSeqNo. Callers reuse the stateless INSTANCE instead of creating new serializers.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.CancelVideoCallRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageThreadSerializer implements Serializer<CancelVideoCallRequest> {

    public static final MessageThreadSerializer INSTANCE = new MessageThreadSerializer();

    @Override
    public JsonNode serialize(CancelVideoCallRequest value, JsonNodeFactory nodeFactory, SerializeOptions ctx) throws JsonProcessingException {
        // A null request yields a JSON null node instead of an empty object, so the receiver can
        // tell "no request" apart from a request with empty fields.
        if (value == null) {
            return nodeFactory.nullNode();
        }

        ObjectNode node = nodeFactory.objectNode();
        node.put("messageThreadId", value.getMessageThreadId());
        node.put("messageSeqNo", value.getMessageSeqNo());

        return node;
    }
}
