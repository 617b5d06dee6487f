/*
 * Turns a JSON object into a MatchCancelResponse carrying the updatedItems inventory list. Null
 * input yields null, and a non-object node throws or yields null depending on strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.MatchCancelResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchCancelResponseDeserializer implements Deserializer {
  public static final MatchCancelResponseDeserializer INSTANCE = new MatchCancelResponseDeserializer();

  public MatchCancelResponse read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct MatchCancelResponse object with " + node.getNodeType(),
                node.asText(),
                MatchCancelResponse.class);  
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // This has the same shape as MatchAbortionResponse: a list read through readList with
    // InventoryItemDeserializer elements. The caller's options are passed down, so element parsing
    // follows the same strictness.
    return new MatchCancelResponse(
            JsonFields.readList(obj, "updatedItems", InventoryItem.class, InventoryItemDeserializer.INSTANCE, context));
  }

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
