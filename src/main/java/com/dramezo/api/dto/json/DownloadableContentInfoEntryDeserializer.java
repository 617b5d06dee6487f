/*
 * Turns one JSON object into a DownloadableContentInfoEntry from its "id", "md5Hash" and "url"
 * strings. DownloadableContentInfoDeserializer passes this class's INSTANCE to
 * JsonFields.readList, and direct callers can use the typed fromJson.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.DownloadableContentInfoEntry;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class DownloadableContentInfoEntryDeserializer implements Deserializer {
  /**
   * One shared instance is enough because the class holds no fields. readList callers reference it
   * directly.
   */
  public static final DownloadableContentInfoEntryDeserializer INSTANCE = new DownloadableContentInfoEntryDeserializer();

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return fromJson(node, context);
  }
  
  public DownloadableContentInfoEntry fromJson(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    DownloadableContentInfoEntry result = null;
    
    // Null and JSON null give null in either mode.
    if (node != null && !node.isNull()) {
      if (!node.isObject()) {
        if (context.strictFormat) {
          throw new InvalidFormatException("cannot construct DownloadableContentInfoEntry object with " + node.getNodeType(), node.asText(), DownloadableContentInfoEntry.class);
        }
      } else {
        ObjectNode obj = (ObjectNode) node;

        // The values are passed positionally, so the three reads must keep the constructor's
        // parameter order.
        result = new DownloadableContentInfoEntry(
            JsonFields.readString(obj, "id", context),
            JsonFields.readString(obj, "md5Hash", context),
            JsonFields.readString(obj, "url", context)
        );
      }
    }
        
    return result;
  }
}
