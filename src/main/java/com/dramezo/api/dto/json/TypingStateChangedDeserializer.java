/*
 * Turns a JSON object into a TypingStateChangedEvent holding one boolean, read from the typing key
 * through JsonFields.readBoolean. A null reference or JSON null gives null. Any other non-object
 * also gives null, unless ctx.strictFormat is set, in which case InvalidFormatException is thrown.
 * deserialize forwards to the typed readTypingStateChanged.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.TypingStateChangedEvent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class TypingStateChangedDeserializer implements Deserializer {

    public static final TypingStateChangedDeserializer INSTANCE = new TypingStateChangedDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions ctx) throws JsonProcessingException {
        return readTypingStateChanged(node, ctx);
    }

    public TypingStateChangedEvent readTypingStateChanged(JsonNode node, DeserializeOptions ctx)
            throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            // In lenient mode a wrongly shaped value is dropped without an error, so callers must
            // treat a null result as covering both absent and malformed events.
            if (ctx.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct TypingStateChanged object with " + node.getNodeType(),
                        node.asText(), TypingStateChangedEvent.class);
            }
            return null;
        }
        ObjectNode objectNode = (ObjectNode) node;

        return new TypingStateChangedEvent(
                JsonFields.readBoolean(objectNode, "typing", ctx));
    }

}
