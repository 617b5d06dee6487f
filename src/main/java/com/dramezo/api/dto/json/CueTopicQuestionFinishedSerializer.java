/*
 * Writes a CueTopicQuestionFinished event as a JSON object with five keys (cueTopicQuestionId,
 * selectionIndex, peerSelectionIndex, timeout and peerTimeout), or as JSON null for a null event.
 * CueTopicQuestionFinishedDeserializer reads the same keys back.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.CueTopicQuestionFinished;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicQuestionFinishedSerializer implements Serializer<CueTopicQuestionFinished> {
    public static final CueTopicQuestionFinishedSerializer INSTANCE = new CueTopicQuestionFinishedSerializer();
    
    @Override
    public JsonNode serialize(CueTopicQuestionFinished value, JsonNodeFactory nodeFactory, SerializeOptions options) throws JsonProcessingException {
        final JsonNode root;
        if (value == null) {
            root = nodeFactory.nullNode();
        } else {
            final ObjectNode ret = nodeFactory.objectNode();
            root = ret;
            ret.put("cueTopicQuestionId", value.getCueTopicQuestionId());
            ret.put("selectionIndex", value.getSelectionIndex());
            // Each peer value sits under its own peer-prefixed key next to the matching plain key,
            // so renaming any key here needs the same rename in the deserializer.
            ret.put("peerSelectionIndex", value.getPeerSelectionIndex());
            ret.put("timeout", value.isTimeout());
            ret.put("peerTimeout", value.isPeerTimeout());
        }
        return root;
    }
}
