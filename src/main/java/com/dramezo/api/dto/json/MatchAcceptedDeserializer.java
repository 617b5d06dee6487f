/*
 * Accepts a JSON object and yields a MatchAccepted event that takes no fields from it. Null input
 * gives null, and a non-object node throws under strictFormat or gives null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.MatchAccepted;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchAcceptedDeserializer implements Deserializer {
  public static final MatchAcceptedDeserializer INSTANCE = new MatchAcceptedDeserializer();

  public MatchAccepted read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct MatchAccepted object with " + node.getNodeType(),
                node.asText(),
                MatchAccepted.class);  
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // The constructor takes no arguments, so the object's contents are not read. Only the shape
    // checks above decide among an event, null and an exception.
    return new MatchAccepted(
);
  }

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
