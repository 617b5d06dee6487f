/*
 * Reads a CustomerServiceCenter from a JSON object holding the "contactUsUrl" and "feedbackUrl"
 * strings, fetching each through JsonFields with the same options. The singleton INSTANCE is
 * shared because the class keeps no state of its own.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.CustomerServiceCenter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CustomerServiceCenterDeserializer implements Deserializer {
  public static final CustomerServiceCenterDeserializer INSTANCE = new CustomerServiceCenterDeserializer();

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return fromJson(node, context);
  }
  
  public CustomerServiceCenter fromJson(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    CustomerServiceCenter result = null;
    
    // Only a real JSON object builds a result. Null, JSON null and, when strictFormat is off, any
    // scalar or array return null.
    if (node != null && !node.isNull()) {
      if (!node.isObject()) {
        if (context.strictFormat) {
          throw new InvalidFormatException("cannot construct CustomerServiceCenter object with " + node.getNodeType(), node.asText(), CustomerServiceCenter.class);
        }
      } else {
        ObjectNode obj = (ObjectNode) node;

        // The arguments are positional, so the reads must stay in the constructor's parameter
        // order.
        result = new CustomerServiceCenter(
            JsonFields.readString(obj, "contactUsUrl", context),
            JsonFields.readString(obj, "feedbackUrl", context)
        );
      }
    }
        
    return result;
  }
}
