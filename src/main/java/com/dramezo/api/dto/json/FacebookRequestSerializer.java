/*
 * Writes a FacebookRequest as a JSON object with "matchId", "faceDetected" and a nested "fileInfo"
 * built by FileInfoSerializer through JsonFields.serialize.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FacebookRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FacebookRequestSerializer implements Serializer<FacebookRequest>{
  public static final FacebookRequestSerializer INSTANCE = new FacebookRequestSerializer();

  @Override
  public JsonNode serialize(FacebookRequest src, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
    // Null input gives JSON null instead of an object.
    if (src == null) {
      return nodeFactory.nullNode();
    }

    ObjectNode result = nodeFactory.objectNode();
    {
      result.put("matchId", src.getMatchId()); 
    }
    {
      // fileInfo shares this call's nodeFactory and context, so its nested nodes come from the
      // same factory.
      result.put("fileInfo", JsonFields.serialize(src.getFileInfo(), nodeFactory, FileInfoSerializer.INSTANCE, context)); 
    }
    {
      result.put("faceDetected", src.getFaceDetected()); 
    }

    return result;
  }
}
