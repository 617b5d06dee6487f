/*
 * Writes a CueTopicQuestionAnswered event as a JSON object with cueTopicQuestionId, selectionIndex
 * and selectionTimeout, or as JSON null when the event is null. The keys mirror the ones
 * CueTopicQuestionAnsweredDeserializer reads, so renaming one here needs the same change there.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.CueTopicQuestionAnswered;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicQuestionAnsweredSerializer implements Serializer<CueTopicQuestionAnswered> {
    public static final CueTopicQuestionAnsweredSerializer INSTANCE = new CueTopicQuestionAnsweredSerializer();
    
    @Override
    public JsonNode serialize(CueTopicQuestionAnswered value, JsonNodeFactory nodeFactory, SerializeOptions options) throws JsonProcessingException {
        final JsonNode root;
        if (value == null) {
            root = nodeFactory.nullNode();
        } else {
            final ObjectNode ret = nodeFactory.objectNode();
            root = ret;
            // Jackson keeps insertion order, so the object is written as cueTopicQuestionId, then
            // selectionIndex, then selectionTimeout.
            ret.put("cueTopicQuestionId", value.getCueTopicQuestionId());
            ret.put("selectionIndex", value.getSelectionIndex());
            ret.put("selectionTimeout", value.isSelectionTimeout());
        }
        return root;
    }
}
