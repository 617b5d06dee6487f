/*
 * Builds an AbuseWarningException from a parsed JSON tree, using the reason string and the
 * dateReported date that JsonFields reads with the caller's options. deserialize is the untyped
 * entry point and simply forwards to read, which returns the typed exception.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.AbuseWarningException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AbuseWarningExceptionDeserializer implements Deserializer {
    /**
     * The class keeps no fields, so this single instance serves all callers.
     */
    public static final AbuseWarningExceptionDeserializer INSTANCE = new AbuseWarningExceptionDeserializer();

    @Override
    public Object deserialize(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        return read(jsonTree, options);
    }
    
    public AbuseWarningException read(JsonNode jsonTree, DeserializeOptions options) throws JsonProcessingException {
        AbuseWarningException ret = null;
        if (jsonTree == null || jsonTree.isNull()) {
            ret = null;
        } else if (jsonTree.isObject()) {
            final ObjectNode objectNode = (ObjectNode)jsonTree;
            ret = 
                new AbuseWarningException(
                    JsonFields.readString(objectNode, "reason", options),
                    JsonFields.readDate(objectNode, "dateReported", options)
                );
        } else {
            // A node that is neither null nor an object, such as the string "x", yields null when
            // strictFormat is off. With strictFormat on, an InvalidFormatException reports the
            // node type STRING and the text x.
            if (options.strictFormat) {
                throw new InvalidFormatException("cannot construct AbuseWarningException object with " + jsonTree.getNodeType(), jsonTree.asText(), AbuseWarningException.class);
            }
        }
        return ret;
    }
}
