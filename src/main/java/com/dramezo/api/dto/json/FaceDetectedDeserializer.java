/*
 * Reads a FaceDetection from a JSON object, taking its "faceDetected" field as a string through
 * JsonFields. The class is named FaceDetected, but fromJson returns FaceDetection.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.FaceDetection;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FaceDetectedDeserializer implements Deserializer {
  public static final FaceDetectedDeserializer INSTANCE = new FaceDetectedDeserializer();

  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return fromJson(node, context);
  }
  
  public FaceDetection fromJson(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    FaceDetection result = null;
    
    // Null or JSON null gives null in either mode.
    if (node != null && !node.isNull()) {
      if (!node.isObject()) {
        // Non-object input, such as a bare boolean true, throws only in strict mode, with a
        // message naming BOOLEAN. Otherwise null comes back.
        if (context.strictFormat) {
          throw new InvalidFormatException("cannot construct FaceDetected object with " + node.getNodeType(), node.asText(), FaceDetection.class);
        }
      } else {
        ObjectNode obj = (ObjectNode) node;

        result = new FaceDetection(
            JsonFields.readString(obj, "faceDetected", context)
        );
      }
    }
        
    return result;
  }
}
