/*
 * Reads a JSON object with "before" and "after" long fields into a CoolPointResult. Null input
 * yields null, and non-object nodes throw or yield null depending on strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.CoolPointResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LongChangeDeserializer implements Deserializer {
  public static final LongChangeDeserializer INSTANCE = new LongChangeDeserializer();

  /**
   * The declared return type is CoolPointResult, so callers of read get that type without casting.
   */
  public CoolPointResult read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct LongChange object with " + node.getNodeType(),
                node.asText(),
                CoolPointResult.class);  
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // "before" comes first, then "after"; swapping the two read calls would invert the recorded
    // change without raising any error.
    return new CoolPointResult(
            JsonFields.readLong(obj, "before", context),
            JsonFields.readLong(obj, "after", context));
  }

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
