/*
 * Reads a PushMessage from a JSON object made of four boolean flags, an icon string and a
 * "contents" map whose values are read by PushMessageContentDeserializer. Every field is read
 * first and then passed to the constructor in one call. A missing or JSON-null node yields null.
 * Any other non-object node yields null, or an InvalidFormatException with strictFormat.
 */
package com.dramezo.api.dto.json;

import java.util.Map;

import com.dramezo.api.event.broker.PushMessage;
import com.dramezo.api.event.broker.PushMessageContent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PushMessageDeserializer implements Deserializer {

	@SuppressWarnings("hiding")
	public static final PushMessageDeserializer INSTANCE = new PushMessageDeserializer();
	
	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return readPushMessage(node, context);
	}
	
	public PushMessage readPushMessage(JsonNode jsonNode, DeserializeOptions context) throws JsonProcessingException {
		PushMessage result = null;
		if (jsonNode != null && !jsonNode.isNull()) {
			if (jsonNode.isObject()) {
				ObjectNode node = (ObjectNode)jsonNode;
				// These four flags are read as primitive booleans, unlike the boxed Boolean used
				// in AccountSuspendedExceptionDeserializer, so the message cannot hold null for
				// them.
				boolean popup = JsonFields.readBoolean(node, "popup", context);
				boolean notification = JsonFields.readBoolean(node, "notification", context);
				boolean sound = JsonFields.readBoolean(node, "sound", context);
				boolean vibration = JsonFields.readBoolean(node, "vibration", context);
				String icon = JsonFields.readString(node, "icon", context);
				// The map's value type and reader are given as PushMessageContent.class and
				// PushMessageContentDeserializer.INSTANCE.
				Map<String, PushMessageContent> contents = JsonFields.readObjectMap(node, "contents", PushMessageContent.class, PushMessageContentDeserializer.INSTANCE, context);
				result = new PushMessage(popup, notification, sound, vibration, icon, contents);
			} else {
				if (context.strictFormat) {
					throw new InvalidFormatException("cannot construct PushMessage object with " + jsonNode.getNodeType(), jsonNode.asText(), PushMessage.class);
				}
			}
		}
		return result;
	}
}
