/*
 * Rebuilds a CueTopicQuestionFinished broker event from five keys: cueTopicQuestionId as a long,
 * selectionIndex and peerSelectionIndex as ints, and timeout and peerTimeout as booleans. These
 * are the same five keys that CueTopicQuestionFinishedSerializer writes.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.CueTopicQuestionFinished;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicQuestionFinishedDeserializer implements Deserializer {
    /**
     * Holds no state, so one instance is shared.
     */
    public static final CueTopicQuestionFinishedDeserializer INSTANCE = new CueTopicQuestionFinishedDeserializer();

    @Override
    public Object deserialize(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        return read(jsonTree, options);
    }
    
    public CueTopicQuestionFinished read(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        CueTopicQuestionFinished ret = null;
        if (jsonTree == null || jsonTree.isNull()) {
            ret = null;
        } else if (jsonTree.isObject()) {
            final ObjectNode objectNode = (ObjectNode)jsonTree;
            // The values reach the constructor by position in the order id, selectionIndex,
            // peerSelectionIndex, timeout, peerTimeout. Swapping two reads of the same type would
            // still compile but would put the values in the wrong fields.
            ret = 
                new CueTopicQuestionFinished(
                    JsonFields.readLong(objectNode, "cueTopicQuestionId", options),
                    JsonFields.readInt(objectNode, "selectionIndex", options),
                    JsonFields.readInt(objectNode, "peerSelectionIndex", options),
                    JsonFields.readBoolean(objectNode, "timeout", options),
                    JsonFields.readBoolean(objectNode, "peerTimeout", options)
                );
        } else {
            if (options.strictFormat) {
                throw new InvalidFormatException("cannot construct CueTopicQuestionFinished object with " + jsonTree.getNodeType(), jsonTree.asText(), CueTopicQuestionFinished.class);
            }
        }
        return ret;
    }
}
