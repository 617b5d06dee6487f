/*
 * Reads a DownloadableContentInfo whose only field, "entries", is a JSON list. JsonFields.readList
 * receives the element class and DownloadableContentInfoEntryDeserializer.INSTANCE to turn that
 * list into entries.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.DownloadableContentInfo;
import com.dramezo.api.dto.DownloadableContentInfoEntry;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class DownloadableContentInfoDeserializer implements Deserializer {
  public static final DownloadableContentInfoDeserializer INSTANCE = new DownloadableContentInfoDeserializer();

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return fromJson(node, context);
  }
  
  public DownloadableContentInfo fromJson(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    DownloadableContentInfo result = null;
    
    if (node != null && !node.isNull()) {
      // A non-object, such as a bare array of entries, is not accepted as the info itself. It
      // returns null, or throws when strictFormat is set.
      if (!node.isObject()) {
        if (context.strictFormat) {
          throw new InvalidFormatException("cannot construct DownloadableContentInfo object with " + node.getNodeType(), node.asText(), DownloadableContentInfo.class);
        }
      } else {
        ObjectNode obj = (ObjectNode) node;

        // The caller's context goes to readList together with the element deserializer, so the
        // list is read under the caller's options.
        result = new DownloadableContentInfo(
            JsonFields.readList(obj, "entries", DownloadableContentInfoEntry.class, DownloadableContentInfoEntryDeserializer.INSTANCE, context)
        );
      }
    }
        
    return result;
  }
}
