/*
 * Turns a video-call-canceled event object into a VideoCallCanceledEvent from four keys:
 * messageThreadId as a string, messageSeqNo as a long, friendSimpleName as a string and caller as
 * a boolean. The first two key names match those MessageThreadSerializer writes. Null or JSON null
 * gives null. A non-object gives null, or InvalidFormatException when ctx.strictFormat is set.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.VideoCallCanceledEvent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VideoCallCanceledDeserializer implements Deserializer {

    public static final VideoCallCanceledDeserializer INSTANCE = new VideoCallCanceledDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions ctx) throws JsonProcessingException {
        return readVideoCallCanceled(node, ctx);
    }

    public VideoCallCanceledEvent readVideoCallCanceled(JsonNode node, DeserializeOptions ctx)
            throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (ctx.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct VideoCallCanceled object with " + node.getNodeType(),
                        node.asText(), VideoCallCanceledEvent.class);
            }
            return null;
        }
        ObjectNode objectNode = (ObjectNode) node;

        // Values are passed by position, so a new key must be read at the position of its
        // constructor parameter.
        return new VideoCallCanceledEvent(
                JsonFields.readString(objectNode, "messageThreadId", ctx),
                JsonFields.readLong(objectNode, "messageSeqNo", ctx),
                JsonFields.readString(objectNode, "friendSimpleName", ctx),
                JsonFields.readBoolean(objectNode, "caller", ctx));
    }

}
