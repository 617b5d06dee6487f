/*
 * Maps a JSON object onto a MatchGroupInfo with a group id, a paid flag, a language code and three
 * name strings. Null gives null, and non-object input throws or gives null depending on
 * strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MatchGroupInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchGroupInfoDeserializer implements Deserializer {
  public static final MatchGroupInfoDeserializer INSTANCE = new MatchGroupInfoDeserializer();

  public MatchGroupInfo read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    // A string, number or array node is refused here; with strictFormat set, the exception reports
    // the node type and its text.
    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct MatchGroupInfo object with " + node.getNodeType(),
                node.asText(),
                MatchGroupInfo.class);  
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // paid uses readBoolean and is the one non-string field. The five strings are positional, so
    // nativeGroupName, defaultGroupName and displayGroup must keep this order to land in the right
    // constructor parameters.
    return new MatchGroupInfo(
            JsonFields.readString(obj, "groupId", context),
            JsonFields.readBoolean(obj, "paid", context),
            JsonFields.readString(obj, "nativeLanguageCode", context),
            JsonFields.readString(obj, "nativeGroupName", context),
            JsonFields.readString(obj, "defaultGroupName", context),
            JsonFields.readString(obj, "displayGroup", context));
  }

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
