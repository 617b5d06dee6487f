/*
 * Holds one shared Jackson mapper set to ignore unknown properties and wraps parsing and writing
 * around it. fromJson parses text to a tree and passes it to JsonNodeConverter with default
 * options.
 */
package com.torsano.util.jsonrpc;

import com.dramezo.api.dto.json.Deserializer;
import com.dramezo.api.dto.json.JsonNodeConverter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsano.util.Logger;

import java.io.IOException;

public class JsonUtil {
    private static final String logTag = JsonUtil.class.getSimpleName();

    /**
     * Every method here uses this single instance, so changes made through getMapper affect all
     * callers.
     */
    private static ObjectMapper mapper;

    static {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static ObjectMapper getMapper() {
        return mapper;
    }

    public static <T> T fromJson(String json, Class<T> valueType) throws IOException {
        JsonNode tree;
        try {
            tree = mapper.readTree(json);
        } catch (IOException e) {
            Logger.logDebug(logTag, "String to JsonNode failed");
            // A parse failure is logged and reaches the caller as a new IOException.
            throw new IOException();
        }

        return (T) JsonNodeConverter.fromJsonNode(tree, valueType, new Deserializer.DeserializeOptions());
    }

    public static String toJson(Object obj) throws JsonProcessingException {
        return mapper.writeValueAsString(obj);
    }

    public static JsonNode parseTree(String json) throws IOException {
        return mapper.readTree(json);
    }

    public static String serialize(Object request) throws JsonProcessingException {
        // Produces the same output as toJson.
        return mapper.writeValueAsString(request);
    }
}
