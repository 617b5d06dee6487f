/*
 * Builds a FileNotFoundException from a JSON tree node. The generic deserialize entry point just
 * forwards to the typed parse method. A Java-null or JSON-null node yields null. A non-object node
 * throws InvalidFormatException when the options ask for strict format, and yields null otherwise.
 * Any JSON object yields a fresh exception, and none of its fields are read.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.FileNotFoundException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FileNotFoundExceptionDeserializer implements Deserializer {

    public static final FileNotFoundExceptionDeserializer INSTANCE = new FileNotFoundExceptionDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseFileNotFoundException(rootNode, context);
    }

    public FileNotFoundException parseFileNotFoundException(final JsonNode rootNode,
            final DeserializeOptions context) throws JsonProcessingException {
        FileNotFoundException exception = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                // In lenient mode, scalars and arrays fall through to a null return, so callers
                // must be ready for null even when the input was not null.
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct FileNotFoundException object with " + rootNode.getNodeType(),
                            rootNode.asText(), FileNotFoundException.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                exception = new FileNotFoundException();
            }
        }
        return exception;
    }
}
