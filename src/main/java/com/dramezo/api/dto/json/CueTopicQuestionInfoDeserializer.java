/*
 * Reads a CueTopicQuestionInfo from a JSON object: a long id, the type, content, selection1 and
 * selection2 strings, and two trend values. CueTopicQuestionSetInfoDeserializer also hands this
 * class's shared instance to JsonFields.readList as the element reader for its
 * cueTopicQuestionInfos list.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.CueTopicQuestionInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicQuestionInfoDeserializer implements Deserializer {
    /**
     * The class holds no fields, which lets this single instance be passed around as a reusable
     * element reader.
     */
    public static final CueTopicQuestionInfoDeserializer INSTANCE = new CueTopicQuestionInfoDeserializer();

    @Override
    public Object deserialize(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        return read(jsonTree, options);
    }
    
    public CueTopicQuestionInfo read(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        CueTopicQuestionInfo ret = null;
        if (jsonTree == null || jsonTree.isNull()) {
            ret = null;
        } else if (jsonTree.isObject()) {
            final ObjectNode objectNode = (ObjectNode)jsonTree;
            // The trend keys are spelled selection1trend and selection2trend, all in lower case,
            // and go through readBoxedInteger, while id uses readLong. All seven values reach the
            // constructor by position.
            ret = 
                new CueTopicQuestionInfo(
                    JsonFields.readLong(objectNode, "id", options),
                    JsonFields.readString(objectNode, "type", options),
                    JsonFields.readString(objectNode, "content", options),
                    JsonFields.readString(objectNode, "selection1", options),
                    JsonFields.readString(objectNode, "selection2", options),
                    JsonFields.readBoxedInteger(objectNode, "selection1trend", options),
                    JsonFields.readBoxedInteger(objectNode, "selection2trend", options)
                );
        } else {
            // A JSON array here, for example, gives null when strictFormat is off, and an
            // InvalidFormatException naming ARRAY when it is on.
            if (options.strictFormat) {
                throw new InvalidFormatException("cannot construct CueTopicQuestionInfo object with " + jsonTree.getNodeType(), jsonTree.asText(), CueTopicQuestionInfo.class);
            }
        }
        return ret;
    }
}
