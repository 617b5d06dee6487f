/*
 * Reads a CueTopicQuestionSetInfo: the set id as a long, the cueQuestioner flag as a boolean, and
 * the cueTopicQuestionInfos list. The list comes from JsonFields.readList, which receives
 * CueTopicQuestionInfo as the element class and CueTopicQuestionInfoDeserializer.INSTANCE as the
 * element reader, together with the same options.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.CueTopicQuestionInfo;
import com.dramezo.api.dto.CueTopicQuestionSetInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicQuestionSetInfoDeserializer implements Deserializer {
    public static final CueTopicQuestionSetInfoDeserializer INSTANCE = new CueTopicQuestionSetInfoDeserializer();

    @Override
    public Object deserialize(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        return read(jsonTree, options);
    }
    
    public CueTopicQuestionSetInfo read(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        CueTopicQuestionSetInfo ret = null;
        if (jsonTree == null || jsonTree.isNull()) {
            ret = null;
        } else if (jsonTree.isObject()) {
            final ObjectNode objectNode = (ObjectNode)jsonTree;
            ret = 
                new CueTopicQuestionSetInfo(
                    JsonFields.readLong(objectNode, "cueTopicQuestionSetId", options),
                    JsonFields.readBoolean(objectNode, "cueQuestioner", options),
                    JsonFields.readList(objectNode, "cueTopicQuestionInfos", CueTopicQuestionInfo.class, CueTopicQuestionInfoDeserializer.INSTANCE, options)
                );
        } else {
            // A non-object node such as a string yields null when strictFormat is off; with it on,
            // an InvalidFormatException names the node type.
            if (options.strictFormat) {
                throw new InvalidFormatException("cannot construct CueTopicQuestionSetInfo object with " + jsonTree.getNodeType(), jsonTree.asText(), CueTopicQuestionSetInfo.class);
            }
        }
        return ret;
    }
}
