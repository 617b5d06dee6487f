/*
 * Decodes a JSON object into a MatchEffect with ids, category, item cost, name, description and
 * icon URL. Null gives null, and a non-object node throws or gives null according to strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MatchEffect;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchEffectDeserializer implements Deserializer {
  public static final MatchEffectDeserializer INSTANCE = new MatchEffectDeserializer();

  public MatchEffect read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    // In lenient mode a malformed node is returned as null, so callers cannot tell it apart from a
    // JSON null.
    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct MatchEffect object with " + node.getNodeType(),
                node.asText(),
                MatchEffect.class);  
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // Seven values are passed in constructor order. itemCost is the one numeric field and uses
    // readBoxedInteger; the other six are strings.
    return new MatchEffect(
            JsonFields.readString(obj, "effectId", context),
            JsonFields.readString(obj, "category", context),
            JsonFields.readString(obj, "itemId", context),
            JsonFields.readBoxedInteger(obj, "itemCost", context),
            JsonFields.readString(obj, "name", context),
            JsonFields.readString(obj, "description", context),
            JsonFields.readString(obj, "iconUrl", context));
  }

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
