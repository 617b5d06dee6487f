/*
 * Reads a CueTopicQuestionChanged broker event, which carries only a cueTopicQuestionId read as a
 * long. deserialize forwards to read. A null reference or JSON null gives null, an object gives an
 * event, and any other node gives null, or an InvalidFormatException when strictFormat is on.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.CueTopicQuestionChanged;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicQuestionChangedDeserializer implements Deserializer {
    /**
     * The class keeps no fields, so this one instance is shared by every caller.
     */
    public static final CueTopicQuestionChangedDeserializer INSTANCE = new CueTopicQuestionChangedDeserializer();

    @Override
    public Object deserialize(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        return read(jsonTree, options);
    }
    
    public CueTopicQuestionChanged read(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        CueTopicQuestionChanged ret = null;
        if (jsonTree == null || jsonTree.isNull()) {
            ret = null;
        } else if (jsonTree.isObject()) {
            final ObjectNode objectNode = (ObjectNode)jsonTree;
            // Only cueTopicQuestionId is read, so extra keys in the object do not affect the
            // event.
            ret = 
                new CueTopicQuestionChanged(
                    JsonFields.readLong(objectNode, "cueTopicQuestionId", options)
                );
        } else {
            if (options.strictFormat) {
                throw new InvalidFormatException("cannot construct CueTopicQuestionChanged object with " + jsonTree.getNodeType(), jsonTree.asText(), CueTopicQuestionChanged.class);
            }
        }
        return ret;
    }
}
