/*
 * Reads a notification payload into a GcmNotification, pulling twelve fields from one JSON object
 * and passing them positionally to its constructor. Only messageId uses a numeric reader,
 * readBoxedLong; the flags such as isShowPopup and soundOn are read with readString, so they reach
 * the constructor as text. Null input returns null, and non-object input throws
 * InvalidFormatException under strictFormat or returns null otherwise.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.event.gcm.GcmNotification;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmNotificationDeserializer implements Deserializer {

	public static final GcmNotificationDeserializer INSTANCE = new GcmNotificationDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGcmNotification(node, options);
	}

	public GcmNotification parseGcmNotification(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GcmNotification deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// Nothing ties a JSON key to a constructor slot except position, so reordering these
			// reads would silently swap values between same-typed string parameters.
			deserialized = new GcmNotification(
					readString(o, "userId", options),
					readString(o, "isShowPopup", options),
					readString(o, "isShowNotification", options),
					readString(o, "soundOn", options),
					readString(o, "vibrateOn", options),
					readString(o, "msg", options),
					readString(o, "link", options),
					readBoxedLong(o, "messageId", options),
					readString(o, "criteriaCode", options),
					readString(o, "attributionData", options),
					readString(o, "imageUrl", options),
					readString(o, "isShowOnLock", options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GcmNotification object with " + node.getNodeType(), node.asText(), GcmNotification.class);
			}
		}

		return deserialized;
	}

}
