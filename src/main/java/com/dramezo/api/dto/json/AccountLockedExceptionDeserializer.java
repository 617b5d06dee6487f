/*
 * Turns a JSON object into an AccountLockedException that carries its "reason" text. A Java null
 * or JSON null node yields null, and any other non-object node is either rejected or mapped to
 * null, depending on the strict-format option.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.AccountLockedException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AccountLockedExceptionDeserializer implements Deserializer {
  public static final AccountLockedExceptionDeserializer INSTANCE = new AccountLockedExceptionDeserializer();

  public AccountLockedException read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    // Scalars and arrays throw InvalidFormatException when strictFormat is set; lenient parsing
    // returns null instead.
    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct AccountLockedException object with " + node.getNodeType(),
                node.asText(),
                AccountLockedException.class);  
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // The exception is built here, not thrown, so the caller decides what to do with it.
    return new AccountLockedException(
            JsonFields.readString(obj, "reason", context));
  }

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
