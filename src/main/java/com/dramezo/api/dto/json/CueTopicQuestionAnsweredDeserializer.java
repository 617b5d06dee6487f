/*
 * Rebuilds a CueTopicQuestionAnswered broker event from a JSON tree, reading cueTopicQuestionId as
 * a long, selectionIndex as an int and selectionTimeout as a boolean. These are the same three
 * keys that CueTopicQuestionAnsweredSerializer writes, so output from that serializer carries
 * exactly the keys read here.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.CueTopicQuestionAnswered;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicQuestionAnsweredDeserializer implements Deserializer {
    public static final CueTopicQuestionAnsweredDeserializer INSTANCE = new CueTopicQuestionAnsweredDeserializer();

    @Override
    public Object deserialize(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        return read(jsonTree, options);
    }
    
    public CueTopicQuestionAnswered read(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        CueTopicQuestionAnswered ret = null;
        if (jsonTree == null || jsonTree.isNull()) {
            ret = null;
        } else if (jsonTree.isObject()) {
            final ObjectNode objectNode = (ObjectNode)jsonTree;
            // The three values go to the constructor by position, so they must be read in the
            // order id, index, timeout.
            ret = 
                new CueTopicQuestionAnswered(
                    JsonFields.readLong(objectNode, "cueTopicQuestionId", options),
                    JsonFields.readInt(objectNode, "selectionIndex", options),
                    JsonFields.readBoolean(objectNode, "selectionTimeout", options)
                );
        } else {
            // An array, number or string at this position gives null unless strictFormat is set;
            // in that case parsing fails with the node type in the message.
            if (options.strictFormat) {
                throw new InvalidFormatException("cannot construct CueTopicQuestionAnswered object with " + jsonTree.getNodeType(), jsonTree.asText(), CueTopicQuestionAnswered.class);
            }
        }
        return ret;
    }
}
