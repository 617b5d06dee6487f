/*
 * Contract for turning a typed value into a Jackson JsonNode built from a supplied factory; its
 * options class declares no settings.
 */
package com.dramezo.api.dto.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

public interface Serializer<T> {
    class SerializeOptions {
    }

    JsonNode serialize(T obj, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException;
}
