/*
 * Reads a PushMessageContent from a JSON object holding "title" and "message" strings.
 * PushMessageDeserializer hands INSTANCE to JsonFields.readObjectMap for its "contents" map. A
 * missing or JSON-null node gives null; other non-object nodes give null, or an
 * InvalidFormatException under strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.PushMessageContent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PushMessageContentDeserializer implements Deserializer {

	@SuppressWarnings("hiding")
	public static final PushMessageContentDeserializer INSTANCE = new PushMessageContentDeserializer();
	
	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		// Delegates to the typed reader; this untyped method is the entry point for code holding
		// only the Deserializer type.
		return readPushMessageContent(node, context);
	}
	
	public PushMessageContent readPushMessageContent(JsonNode jsonNode, DeserializeOptions context) throws JsonProcessingException {
		PushMessageContent result = null;
		if (jsonNode != null && !jsonNode.isNull()) {
			if (jsonNode.isObject()) {
				ObjectNode node = (ObjectNode)jsonNode;
				String title = JsonFields.readString(node, "title", context);
				String message = JsonFields.readString(node, "message", context);
				
				result = new PushMessageContent(title, message);
			} else {
				// A JSON number here, for instance, returns null unless strictFormat is set, in
				// which case it throws with a message naming NUMBER.
				if (context.strictFormat) {
					throw new InvalidFormatException("cannot construct PushMessageContent object with " + jsonNode.getNodeType(), jsonNode.asText(), PushMessageContent.class);
				}
			}
		}
		return result;
	}
}
