/*
 * Reads a JSON object into a LoginRewardResponse built from two long values, rewardAmount and
 * balance. Null input yields null, and a non-object node throws or yields null depending on
 * strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.LoginRewardResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LoginRewardResponseDeserializer implements Deserializer {
  public static final LoginRewardResponseDeserializer INSTANCE = new LoginRewardResponseDeserializer();

  public LoginRewardResponse read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct LoginRewardResponse object with " + node.getNodeType(),
                node.asText(),
                LoginRewardResponse.class);  
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // Both fields go through readLong, not the readBoxedLong used for remainingTimeNext in
    // LoginRewardState. The order must match the constructor: amount first, then balance.
    return new LoginRewardResponse(
            JsonFields.readLong(obj, "rewardAmount", context),
            JsonFields.readLong(obj, "balance", context));
  }

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
