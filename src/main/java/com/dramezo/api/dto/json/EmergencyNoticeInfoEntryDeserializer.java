/*
 * Turns one JSON object into an EmergencyNoticeInfoEntry from its "lang", "title" and "message"
 * strings. EmergencyNoticeInfoDeserializer hands this class's INSTANCE to readList for the
 * elements of its "entries" list.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.EmergencyNoticeInfoEntry;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class EmergencyNoticeInfoEntryDeserializer implements Deserializer {
  public static final EmergencyNoticeInfoEntryDeserializer INSTANCE = new EmergencyNoticeInfoEntryDeserializer();

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return fromJson(node, context);
  }
  
  public EmergencyNoticeInfoEntry fromJson(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    EmergencyNoticeInfoEntry result = null;
    
    if (node != null && !node.isNull()) {
      if (!node.isObject()) {
        if (context.strictFormat) {
          // For example, with strictFormat on, a number node 5 throws, naming NUMBER as the node
          // type and "5" as the value. With it off, fromJson returns null.
          throw new InvalidFormatException("cannot construct EmergencyNoticeInfoEntry object with " + node.getNodeType(), node.asText(), EmergencyNoticeInfoEntry.class);
        }
      } else {
        ObjectNode obj = (ObjectNode) node;

        // The three reads are positional and must follow the constructor's parameter order.
        result = new EmergencyNoticeInfoEntry(
            JsonFields.readString(obj, "lang", context),
            JsonFields.readString(obj, "title", context),
            JsonFields.readString(obj, "message", context)
        );
      }
    }
        
    return result;
  }
}
