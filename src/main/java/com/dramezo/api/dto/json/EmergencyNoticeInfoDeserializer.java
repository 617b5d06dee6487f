/*
 * Reads an EmergencyNoticeInfo from a JSON object whose "entries" list is converted by
 * JsonFields.readList. readList receives EmergencyNoticeInfoEntry.class and
 * EmergencyNoticeInfoEntryDeserializer.INSTANCE as the element deserializer.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.EmergencyNoticeInfo;
import com.dramezo.api.dto.EmergencyNoticeInfoEntry;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class EmergencyNoticeInfoDeserializer implements Deserializer {
  /**
   * A shared instance serves all callers, because the class holds no fields.
   */
  public static final EmergencyNoticeInfoDeserializer INSTANCE = new EmergencyNoticeInfoDeserializer();

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return fromJson(node, context);
  }
  
  public EmergencyNoticeInfo fromJson(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    EmergencyNoticeInfo result = null;
    
    // A missing node or JSON null returns null without touching context, so the options are only
    // read once real input is present.
    if (node != null && !node.isNull()) {
      if (!node.isObject()) {
        if (context.strictFormat) {
          throw new InvalidFormatException("cannot construct EmergencyNoticeInfo object with " + node.getNodeType(), node.asText(), EmergencyNoticeInfo.class);
        }
      } else {
        ObjectNode obj = (ObjectNode) node;

        // The caller's context is handed to readList together with the element deserializer.
        result = new EmergencyNoticeInfo(
            JsonFields.readList(obj, "entries", EmergencyNoticeInfoEntry.class, EmergencyNoticeInfoEntryDeserializer.INSTANCE, context)
        );
      }
    }
        
    return result;
  }
}
