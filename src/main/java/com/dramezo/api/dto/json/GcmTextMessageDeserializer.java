/*
 * Assembles a GcmTextMessage from a JSON object, combining plain fields with two nested objects,
 * both read through readObject. friendInfo is parsed by SimpleFriendInfoDeserializer.INSTANCE, and
 * textMessageInfo by MessageInfoDecoder.INSTANCE. Null input returns null, and a non-object node
 * throws InvalidFormatException under strictFormat or yields null otherwise.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.SimpleFriendInfo;
import com.dramezo.api.event.gcm.GcmTextMessage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmTextMessageDeserializer implements Deserializer {

	public static final GcmTextMessageDeserializer INSTANCE = new GcmTextMessageDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGcmTextMessage(node, options);
	}

	public GcmTextMessage parseGcmTextMessage(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GcmTextMessage deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// The four alert flags use readBoolean, while serverFetchNeeded uses readBoxedBoolean.
			// The JSON key textMessageInfo feeds a MessageInfo, so the key name and the Java type
			// differ. All ten reads must keep the constructor's parameter order.
			deserialized = new GcmTextMessage(
					readString(o, "userId", options),
					readString(o, "messageThreadId", options),
					readObject(o, "friendInfo", SimpleFriendInfo.class, SimpleFriendInfoDeserializer.INSTANCE, options),
					readObject(o, "textMessageInfo", MessageInfo.class, MessageInfoDecoder.INSTANCE, options),
					readBoolean(o, "soundOn", options),
					readBoolean(o, "vibrateOn", options),
					readBoolean(o, "notiBarOn", options),
					readBoolean(o, "popupOn", options),
					readBoxedBoolean(o, "serverFetchNeeded", options),
					readString(o, "attributionData", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GcmTextMessage object with " + node.getNodeType(), node.asText(), GcmTextMessage.class);
			}
		}

		return deserialized;
	}

}
