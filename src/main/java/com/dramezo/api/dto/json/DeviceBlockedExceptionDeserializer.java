/*
 * Rebuilds a DeviceBlockedException from JSON: three date fields, a reason string and a boxed
 * "temporary" flag. JsonFields helpers read them, all sharing the caller's DeserializeOptions.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.DeviceBlockedException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class DeviceBlockedExceptionDeserializer implements Deserializer {
  public static final DeviceBlockedExceptionDeserializer INSTANCE = new DeviceBlockedExceptionDeserializer();

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return fromJson(node, context);
  }
  
  public DeviceBlockedException fromJson(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    DeviceBlockedException result = null;
    
    if (node != null && !node.isNull()) {
      if (!node.isObject()) {
        if (context.strictFormat) {
          // For example, under strictFormat a string node "blocked" throws with a message ending
          // in STRING and "blocked" as the bad value. Without strictFormat the method returns
          // null.
          throw new InvalidFormatException("cannot construct DeviceBlockedException object with " + node.getNodeType(), node.asText(), DeviceBlockedException.class);
        }
      } else {
        ObjectNode obj = (ObjectNode) node;

        // The reads run left to right in constructor parameter order. Swapping two date reads
        // would still compile and silently swap the dates.
        result = new DeviceBlockedException(
            JsonFields.readDate(obj, "dateStarted", context),
            JsonFields.readDate(obj, "dateWillEnds", context),
            JsonFields.readString(obj, "reason", context),
            JsonFields.readBoxedBoolean(obj, "temporary", context),
            JsonFields.readDate(obj, "dateReported", context)
        );
      }
    }
        
    return result;
  }
}
