/*
 * Converts a JSON object node into a PeerSpeechRecognized built from two strings, result and
 * messageUid, read by JsonFields. Java null and JSON null both give null. Other non-object nodes
 * throw InvalidFormatException under strictFormat and give null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.PeerSpeechRecognized;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PeerSpeechRecognizedDeserializer implements Deserializer<PeerSpeechRecognized> {

    public static final PeerSpeechRecognizedDeserializer INSTANCE = new PeerSpeechRecognizedDeserializer();

    @Override
    public PeerSpeechRecognized deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPeerSpeechRecognized(node, options);
    }

    public PeerSpeechRecognized readPeerSpeechRecognized(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        // The first test covers a missing node reference, and isNull() covers an explicit JSON
        // null; options is not consulted on this path.
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct PeerSpeechRecognized object with " + node.getNodeType(),
                        node.asText(), PeerSpeechRecognized.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // Constructor arguments are positional, so result must stay before messageUid to match the
        // constructor.
        return new PeerSpeechRecognized(

                JsonFields.readString(objectNode, "result", options),

                JsonFields.readString(objectNode, "messageUid", options)

        );
    }

}
