/*
 * Reads an EffectItemInfo from a JSON object: three strings, "url", "encryptionKey" and
 * "jsonData", plus the boxed boolean "ulSeeRequired". All are read through JsonFields with the
 * caller's options.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.EffectItemInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class EffectItemInfoDeserializer implements Deserializer {
  public static final EffectItemInfoDeserializer INSTANCE = new EffectItemInfoDeserializer();

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    // Returns the same object as fromJson, typed as Object to satisfy the Deserializer interface.
    return fromJson(node, context);
  }
  
  public EffectItemInfo fromJson(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    EffectItemInfo result = null;
    
    if (node != null && !node.isNull()) {
      if (!node.isObject()) {
        // strictFormat is consulted only here. Object input goes straight to the field reads.
        if (context.strictFormat) {
          throw new InvalidFormatException("cannot construct EffectItemInfo object with " + node.getNodeType(), node.asText(), EffectItemInfo.class);
        }
      } else {
        ObjectNode obj = (ObjectNode) node;

        // The argument order must match the constructor, because the four reads are positional.
        result = new EffectItemInfo(
            JsonFields.readString(obj, "url", context),
            JsonFields.readString(obj, "encryptionKey", context),
            JsonFields.readString(obj, "jsonData", context),
            JsonFields.readBoxedBoolean(obj, "ulSeeRequired", context)
        );
      }
    }
        
    return result;
  }
}
