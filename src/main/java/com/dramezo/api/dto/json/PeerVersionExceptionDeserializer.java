/*
 * Produces a PeerVersionException from a JSON object node using a constructor with no arguments,
 * so no field of the object is read. Only the input's shape matters. Null or JSON null gives null,
 * and an object gives a new exception. Any other node either throws or gives null according to
 * strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.PeerVersionException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PeerVersionExceptionDeserializer implements Deserializer<PeerVersionException> {

    public static final PeerVersionExceptionDeserializer INSTANCE = new PeerVersionExceptionDeserializer();

    @Override
    public PeerVersionException deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPeerVersionException(node, options);
    }

    public PeerVersionException readPeerVersionException(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct PeerVersionException object with " + node.getNodeType(),
                        node.asText(), PeerVersionException.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // Any JSON object, even an empty one such as {}, yields a fresh exception here.
        return new PeerVersionException(

        );
    }

}
