/*
 * Serializes a MatchReportRequest into a JSON object holding the match id, report type, report
 * method and a nested fileInfo node; a null request becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MatchReportRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchReportRequestSerializer implements Serializer<MatchReportRequest> {
  public static final MatchReportRequestSerializer INSTANCE = new MatchReportRequestSerializer();

  @Override
  public JsonNode serialize(MatchReportRequest obj, JsonNodeFactory factory, SerializeOptions cx) throws JsonProcessingException {
    if (obj == null)
      return factory.nullNode();

    ObjectNode node = factory.objectNode();
    node.put("matchId", obj.getMatchId());
    // fileInfo is delegated to FileInfoSerializer through JsonFields.serialize with the same
    // factory and options, and the resulting node is stored under this key.
    node.put("fileInfo", JsonFields.serialize(obj.getFileInfo(), factory, FileInfoSerializer.INSTANCE, cx));
    node.put("reportType", obj.getReportType());
    node.put("reportMethod", obj.getReportMethod());
    return node;
  }
}
