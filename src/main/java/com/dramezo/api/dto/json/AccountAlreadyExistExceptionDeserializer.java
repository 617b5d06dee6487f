/*
 * Turns a JSON object into an AccountAlreadyExistException by reading its "username" field through
 * JsonFields. Callers reach it through the shared INSTANCE, either by the untyped deserialize
 * entry point or by the typed fromJson.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.AccountAlreadyExistException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AccountAlreadyExistExceptionDeserializer implements Deserializer {
  /**
   * One shared instance is enough because the class holds no fields.
   */
  public static final AccountAlreadyExistExceptionDeserializer INSTANCE = new AccountAlreadyExistExceptionDeserializer();

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return fromJson(node, context);
  }
  
  public AccountAlreadyExistException fromJson(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    AccountAlreadyExistException result = null;
    
    // Java null and JSON null both give a null result, whatever strictFormat says.
    if (node != null && !node.isNull()) {
      if (!node.isObject()) {
        // Strict mode rejects non-object input: a string node "abc" throws with a message ending
        // in STRING and "abc" as the bad value. Lenient mode falls through and returns null.
        if (context.strictFormat) {
          throw new InvalidFormatException("cannot construct AccountAlreadyExistException object with " + node.getNodeType(), node.asText(), AccountAlreadyExistException.class);
        }
      } else {
        ObjectNode obj = (ObjectNode) node;

        result = new AccountAlreadyExistException(
            JsonFields.readString(obj, "username", context)
        );
      }
    }
        
    return result;
  }
}
