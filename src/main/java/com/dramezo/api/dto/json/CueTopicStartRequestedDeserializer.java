/*
 * Reads a CueTopicStartRequested broker event, which has no fields. Any JSON object, whatever keys
 * it holds, yields a new event from the no-argument constructor. A null reference or JSON null
 * gives null, and any other node gives null, or an InvalidFormatException under strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.CueTopicStartRequested;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicStartRequestedDeserializer implements Deserializer {
    public static final CueTopicStartRequestedDeserializer INSTANCE = new CueTopicStartRequestedDeserializer();

    @Override
    public Object deserialize(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        return read(jsonTree, options);
    }
    
    public CueTopicStartRequested read(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        CueTopicStartRequested ret = null;
        if (jsonTree == null || jsonTree.isNull()) {
            ret = null;
        } else if (jsonTree.isObject()) {
            final ObjectNode objectNode = (ObjectNode)jsonTree;
            // Both {} and {"x":1} produce an event, because no key is read from the object.
            ret = 
                new CueTopicStartRequested(
                );
        } else {
            if (options.strictFormat) {
                throw new InvalidFormatException("cannot construct CueTopicStartRequested object with " + jsonTree.getNodeType(), jsonTree.asText(), CueTopicStartRequested.class);
            }
        }
        return ret;
    }
}
