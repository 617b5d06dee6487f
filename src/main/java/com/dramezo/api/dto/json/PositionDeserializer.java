/*
 * Reads a Position from a JSON object node as latitude and longitude via JsonFields.readDouble.
 * PositionSerializer writes the same two key names, so the two classes agree on the field names.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.Position;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PositionDeserializer implements Deserializer<Position> {

    public static final PositionDeserializer INSTANCE = new PositionDeserializer();

    @Override
    public Position deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPosition(node, options);
    }

    public Position readPosition(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct Position object with " + node.getNodeType(),
                        node.asText(), Position.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // Latitude comes first and longitude second, matching the constructor by position. Both
        // are read with readDouble, so swapping them would still compile and quietly transpose
        // coordinates.
        return new Position(

                JsonFields.readDouble(objectNode, "latitude", options),

                JsonFields.readDouble(objectNode, "longitude", options)

        );
    }

}
