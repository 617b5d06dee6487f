/*
 * Contract for turning a Jackson JsonNode into a typed value, guided by a mutable options object
 * whose two flags both default to true.
 */
package com.dramezo.api.dto.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

public interface Deserializer<T> {
    class DeserializeOptions {
        public boolean allowNull = true;
        public boolean strictFormat = true;
    }

    T deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException;
}
