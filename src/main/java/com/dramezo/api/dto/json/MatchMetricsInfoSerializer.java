/*
 * Writes a MatchMetricsInfo as a flat JSON object holding timing, ICE candidate types, face and
 * blur results and reconnect counts, with two nested values built by JsonFields helpers. A null
 * metrics object becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MatchMetricsInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchMetricsInfoSerializer implements Serializer<MatchMetricsInfo> {
  public static final MatchMetricsInfoSerializer INSTANCE = new MatchMetricsInfoSerializer();

  @Override
  public JsonNode serialize(MatchMetricsInfo obj, JsonNodeFactory factory, SerializeOptions cx) throws JsonProcessingException {
    if (obj == null)
      return factory.nullNode();

    ObjectNode node = factory.objectNode();
    node.put("matchUid", obj.getMatchUid());
    node.put("initiator", obj.isInitiator());
    node.put("iceConnectTimeMs", obj.getIceConnectTimeMs());
    node.put("chatDurationMs", obj.getChatDurationMs());
    node.put("localCandidateType", obj.getLocalCandidateType());
    node.put("remoteCandidateType", obj.getRemoteCandidateType());
    node.put("finisher", obj.getFinisher());
    // psmr is produced by JsonFields.serialize with ImageModerationResultSerializer, using the
    // same factory and options, so the nested result is stored as a node under this short key.
    node.put("psmr", JsonFields.serialize(obj.getPeerSafeMatchResultInfo(), factory, ImageModerationResultSerializer.INSTANCE, cx));
    // The psm-prefixed keys differ from their getter names; renaming a key changes the JSON output
    // that readers of this payload see.
    node.put("psmpv", obj.getPeerSafeMatchPotentialViolator());
    node.put("psmarp", obj.getPeerSafeMatchAutoReportPopup());
    node.put("facialBlurResult", obj.getFacialBlurResult());
    node.put("safeMatchBlurResult", obj.getSafeMatchBlurResult());
    node.put("firstFrameReceived", obj.getFirstFrameReceived());
    node.put("firstFrameReceivedTimeMs", obj.getFirstFrameReceivedTimeMs());
    node.put("filterTutorialWillBeShown", obj.getFilterTutorialWillBeShown());
    node.put("numReconnects", obj.getNumReconnects());
    // facePositions goes through serializeIntegerObjects with the same factory and options, and
    // the returned node is stored under its key.
    node.put("facePositions", JsonFields.serializeIntegerObjects(obj.getFacePositions(), factory, cx));
    node.put("numRecognizedFace", obj.getNumRecognizedFace());
    return node;
  }
}
