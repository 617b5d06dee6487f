/*
 * Writes a MatchAbortionRequest as a JSON object with matchId and skipIntended, returning a JSON
 * null node when the request itself is null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MatchAbortionRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchAbortionRequestSerializer implements Serializer<MatchAbortionRequest> {
  public static final MatchAbortionRequestSerializer INSTANCE = new MatchAbortionRequestSerializer();

  @Override
  public JsonNode serialize(MatchAbortionRequest obj, JsonNodeFactory factory, SerializeOptions cx) throws JsonProcessingException {
    // A null request becomes an explicit JSON null node rather than a Java null, so a caller
    // embedding the result still receives a node.
    if (obj == null)
      return factory.nullNode();

    ObjectNode node = factory.objectNode();
    node.put("matchId", obj.getMatchId());
    node.put("skipIntended", obj.getSkipIntended());
    return node;
  }
}
