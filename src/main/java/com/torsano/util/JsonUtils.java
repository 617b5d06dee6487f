/*
 * Two typed getters share getRequired, which rejects a null node, an absent field or a JSON null
 * with the same missing-field message. Each getter then checks what kind of value the field holds.
 */
package com.torsano.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads required fields of a parsed signaling message. A field that is missing, null or of the
 * wrong kind is reported as a JsonMappingException, which callers treat as an unreadable message.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String getRequiredString(JsonNode node, String fieldName) throws JsonMappingException {
        JsonNode value = getRequired(node, fieldName);
        if (!value.isValueNode()) {
            throw JsonMappingException.from((JsonParser) null, "Field is not a value: " + fieldName);
        }
        // Any value node passes, so the number 42 and the boolean true come back as the text "42"
        // and "true". Objects and arrays are refused above.
        return value.asText();
    }

    public static int getRequiredInt(JsonNode node, String fieldName) throws JsonMappingException {
        JsonNode value = getRequired(node, fieldName);
        // 3.0 fails as not integral, 2147483648 fails canConvertToInt, and the text "5" fails as
        // not a number.
        if (value.isIntegralNumber() && value.canConvertToInt()) {
            return value.intValue();
        }
        throw
 JsonMappingException.from((JsonParser) null, "Field is not an int: " + fieldName);
    }

    private static JsonNode getRequired(JsonNode node, String fieldName) throws JsonMappingException {
        JsonNode value = node == null ? null : node.get(fieldName);
        if (value == null || value.isNull()) {
            throw JsonMappingException.from((JsonParser) null, "Missing required field: " + fieldName);
        }
        return value;
    }
}
