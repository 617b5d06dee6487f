/*
 * Writes a CueTopicStarted as an empty JSON object, matching CueTopicStartedDeserializer, which
 * reads no fields.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.CueTopicStarted;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicStartedSerializer implements Serializer<CueTopicStarted>{
  public static final CueTopicStartedSerializer INSTANCE = new CueTopicStartedSerializer();

  @Override
  public JsonNode serialize(CueTopicStarted src, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
    // A null event becomes JSON null rather than {}, so the two cases stay distinct when read
    // back.
    if (src == null) {
      return nodeFactory.nullNode();
    }

    ObjectNode result = nodeFactory.objectNode();

    return result;
  }
}
