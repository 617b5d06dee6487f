/*
 * Reads a JSON object into a MatchResponse: match id, signaling info decoded by
 * SignalingInfoDeserializer, the updatedItems array, two timeouts in seconds, a metrics-report
 * flag and a request id. Null gives null, and a non-object node throws or gives null according to
 * strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.MatchResponse;
import com.dramezo.api.dto.SignalingInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchResponseDeserializer implements Deserializer {
  public static final MatchResponseDeserializer INSTANCE = new MatchResponseDeserializer();

  public MatchResponse read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct MatchResponse object with " + node.getNodeType(),
                node.asText(),
                MatchResponse.class);  
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // Seven positional arguments follow the constructor order. updatedItems comes through
    // readArray with InventoryItem[].class, and the two timeouts and shouldReportMatchMetrics are
    // read with boxed readers.
    return new MatchResponse(
            JsonFields.readString(obj, "matchId", context),
            JsonFields.readObject(obj, "signalingInfo", SignalingInfo.class, SignalingInfoDeserializer.INSTANCE, context),
            JsonFields.readArray(obj, "updatedItems", InventoryItem[].class, InventoryItemDeserializer.INSTANCE, context),
            JsonFields.readBoxedInteger(obj, "matchTimeoutSeconds", context),
            JsonFields.readBoxedInteger(obj, "iceConnectionTimeoutSeconds", context),
            JsonFields.readBoxedBoolean(obj, "shouldReportMatchMetrics", context),
            JsonFields.readString(obj, "requestId", context));
  }

  /**
   * This untyped interface entry point forwards to read, which returns the concrete MatchResponse
   * type.
   */
  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
