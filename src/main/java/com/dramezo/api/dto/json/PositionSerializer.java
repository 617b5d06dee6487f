/*
 * Writes a Position as a JSON object with numeric latitude and longitude fields, the keys
 * PositionDeserializer reads back.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.Position;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PositionSerializer implements Serializer<Position> {

    public static final PositionSerializer INSTANCE = new PositionSerializer();

    @Override
    public JsonNode serialize(Position obj, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
        // A null Position becomes an explicit JSON null node rather than a Java null, so callers
        // always get a node back.
        if (obj == null) {
            return factory.nullNode();
        }

        ObjectNode node = factory.objectNode();

        node.put("latitude", obj.getLatitude());

        node.put("longitude", obj.getLongitude());

        return node;
    }

}
