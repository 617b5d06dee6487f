/*
 * Writes a CueTopicStartRequested event as an empty JSON object, or as JSON null when the event is
 * null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.CueTopicStartRequested;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicStartRequestedSerializer implements Serializer<CueTopicStartRequested> {
    public static final CueTopicStartRequestedSerializer INSTANCE = new CueTopicStartRequestedSerializer();
    
    @Override
    public JsonNode serialize(CueTopicStartRequested value, JsonNodeFactory nodeFactory, SerializeOptions options) throws JsonProcessingException {
        final JsonNode root;
        if (value == null) {
            root = nodeFactory.nullNode();
        } else {
            // The empty object is what marks a present event: CueTopicStartRequestedDeserializer
            // turns {} into an event but turns JSON null into null.
            final ObjectNode ret = nodeFactory.objectNode();
            root = ret;
        }
        return root;
    }
}
