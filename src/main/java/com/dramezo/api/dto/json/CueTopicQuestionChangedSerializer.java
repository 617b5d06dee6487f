/*
 * Writes a CueTopicQuestionChanged event as a one-key JSON object holding cueTopicQuestionId, or
 * as JSON null for a null event. This matches the single key that
 * CueTopicQuestionChangedDeserializer reads.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.CueTopicQuestionChanged;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicQuestionChangedSerializer implements Serializer<CueTopicQuestionChanged> {
    public static final CueTopicQuestionChangedSerializer INSTANCE = new CueTopicQuestionChangedSerializer();
    
    @Override
    public JsonNode serialize(CueTopicQuestionChanged value, JsonNodeFactory nodeFactory, SerializeOptions options) throws JsonProcessingException {
        final JsonNode root;
        // A null event becomes an explicit JSON null node rather than an empty object, so the
        // deserializer's isNull check turns it back into null.
        if (value == null) {
            root = nodeFactory.nullNode();
        } else {
            final ObjectNode ret = nodeFactory.objectNode();
            root = ret;
            ret.put("cueTopicQuestionId", value.getCueTopicQuestionId());
        }
        return root;
    }
}
