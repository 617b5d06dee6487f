/*
 * Builds a CueTopicStarted from JSON, accepting any JSON object as the event and reading none of
 * its fields. Null input yields null; other non-object input yields null, or an
 * InvalidFormatException in strict mode.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.CueTopicStarted;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CueTopicStartedDeserializer implements Deserializer {
  public static final CueTopicStartedDeserializer INSTANCE = new CueTopicStartedDeserializer();

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return fromJson(node, context);
  }
  
  public CueTopicStarted fromJson(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    CueTopicStarted result = null;
    
    // The null checks come first, so a missing payload never reaches the strictFormat check.
    if (node != null && !node.isNull()) {
      if (!node.isObject()) {
        if (context.strictFormat) {
          throw new InvalidFormatException("cannot construct CueTopicStarted object with " + node.getNodeType(), node.asText(), CueTopicStarted.class);
        }
      } else {
        ObjectNode obj = (ObjectNode) node;

        // No field is read, so {} and an object with extra keys produce the same empty event.
        result = new CueTopicStarted();
      }
    }
        
    return result;
  }
}
