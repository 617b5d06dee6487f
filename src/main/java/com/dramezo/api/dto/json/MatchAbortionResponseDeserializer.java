/*
 * Reads a JSON object into a MatchAbortionResponse holding the updatedItems inventory list. Null
 * gives null, and a non-object node throws under strictFormat or gives null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.MatchAbortionResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchAbortionResponseDeserializer implements Deserializer {
  public static final MatchAbortionResponseDeserializer INSTANCE = new MatchAbortionResponseDeserializer();

  public MatchAbortionResponse read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct MatchAbortionResponse object with " + node.getNodeType(),
                node.asText(),
                MatchAbortionResponse.class);  
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // updatedItems is read with readList, decoding each element through the shared
    // InventoryItemDeserializer with the same options. MatchResponse reads the same key with
    // readArray, so the two responses expose it as different collection types.
    return new MatchAbortionResponse(
            JsonFields.readList(obj, "updatedItems", InventoryItem.class, InventoryItemDeserializer.INSTANCE, context));
  }

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
