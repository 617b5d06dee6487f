/*
 * Builds a MatchInfoEvent from a JSON object. It reads the match id, the peer's profile through
 * PeerProfileDeserializer, the cue-topic question set through its own deserializer, and a series
 * of flags and millisecond or count settings. The same options flow into the nested readers, so
 * strict mode also applies to the peer profile and question set. Null input gives null, and a
 * non-object node throws or gives null according to strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.CueTopicQuestionSetInfo;
import com.dramezo.api.event.broker.MatchInfoEvent;
import com.dramezo.api.event.broker.PeerProfile;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchInfoDeserializer implements Deserializer {
  public static final MatchInfoDeserializer INSTANCE = new MatchInfoDeserializer();

  public MatchInfoEvent read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct MatchInfo object with " + node.getNodeType(),
                node.asText(),
                MatchInfoEvent.class);  
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // Fourteen positional arguments follow the constructor order. initiator is read with
    // readBoolean while every other flag uses readBoxedBoolean, and the three safeMatch numbers
    // use readBoxedInteger. Inserting a field anywhere shifts every later argument, so the
    // constructor and this list must change together.
    return new MatchInfoEvent(
            JsonFields.readString(obj, "matchId", context),
            JsonFields.readObject(obj, "peerProfile", PeerProfile.class, PeerProfileDeserializer.INSTANCE, context),
            JsonFields.readBoolean(obj, "initiator", context),
            JsonFields.readBoxedBoolean(obj, "verboseIceCandidatesOnly", context),
            JsonFields.readBoxedBoolean(obj, "canTranslateTextChat", context),
            JsonFields.readBoxedBoolean(obj, "canTranslateVoice", context),
            JsonFields.readString(obj, "interestImageUrl", context),
            JsonFields.readBoxedInteger(obj, "safeMatchIntervalMs", context),
            JsonFields.readBoxedInteger(obj, "safeMatchAutoReportDurationLimitMs", context),
            JsonFields.readBoxedInteger(obj, "safeMatchMaxSample", context),
            JsonFields.readObject(obj, "cueTopicQuestionSetInfo", CueTopicQuestionSetInfo.class, CueTopicQuestionSetInfoDeserializer.INSTANCE, context),
            JsonFields.readBoxedBoolean(obj, "reconnect", context),
            JsonFields.readBoxedBoolean(obj, "disableRedUlpfec", context),
            JsonFields.readBoxedBoolean(obj, "relayOnly", context));
  }

  /**
   * This is the untyped Deserializer entry point; it forwards to read unchanged.
   */
  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
