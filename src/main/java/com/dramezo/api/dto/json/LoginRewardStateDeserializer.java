/*
 * Builds a LoginRewardState from a JSON object holding a reward flag and the time until the next
 * reward. Null gives null, and a non-object node throws under strictFormat or gives null
 * otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.LoginRewardState;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LoginRewardStateDeserializer implements Deserializer {
  public static final LoginRewardStateDeserializer INSTANCE = new LoginRewardStateDeserializer();

  public LoginRewardState read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct LoginRewardState object with " + node.getNodeType(),
                node.asText(),
                LoginRewardState.class);  
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // loginRewardable goes through readBoolean, while remainingTimeNext uses readBoxedLong; the
    // two positions must match the constructor's parameter order.
    return new LoginRewardState(
            JsonFields.readBoolean(obj, "loginRewardable", context),
            JsonFields.readBoxedLong(obj, "remainingTimeNext", context));
  }

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
