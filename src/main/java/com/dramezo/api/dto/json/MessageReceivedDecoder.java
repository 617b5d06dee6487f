/*
 * Decodes a broker event into MessageReceivedEvent: the thread id, the message itself via
 * MessageInfoDecoder, five boxed boolean flags, the sender as SimpleFriendInfo, and an
 * attributionData string. messageInfo and friendInfo are decoded by their own decoders under the
 * same options object.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.SimpleFriendInfo;
import com.dramezo.api.event.broker.MessageReceivedEvent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageReceivedDecoder implements Deserializer {

	public static final MessageReceivedDecoder INSTANCE = new MessageReceivedDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		return decodeMessageReceived(rootNode, options);
	}

	public MessageReceivedEvent decodeMessageReceived(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		if (!rootNode.isObject()) {
			if (options.strictFormat) {
				// The text names the payload MessageReceived while the target type passed is
				// MessageReceivedEvent.
				throw new InvalidFormatException("cannot construct MessageReceived object with " + rootNode.getNodeType(),
						rootNode.asText(), MessageReceivedEvent.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		// Nine positional arguments; the five readBoxedBoolean flags from serverFetchNeeded to
		// popupOn are adjacent and share one type, so the compiler cannot catch a mismatch between
		// their order and the constructor's.
		return new MessageReceivedEvent(
				JsonFields.readString(node, "messageThreadId", options),
				JsonFields.readObject(node, "messageInfo", MessageInfo.class, MessageInfoDecoder.INSTANCE, options),
				JsonFields.readBoxedBoolean(node, "serverFetchNeeded", options),
				JsonFields.readBoxedBoolean(node, "soundOn", options),
				JsonFields.readBoxedBoolean(node, "vibrateOn", options),
				JsonFields.readBoxedBoolean(node, "notiBarOn", options),
				JsonFields.readBoxedBoolean(node, "popupOn", options),
				JsonFields.readObject(node, "friendInfo", SimpleFriendInfo.class, SimpleFriendInfoDeserializer.INSTANCE, options),
				JsonFields.readString(node, "attributionData", options)
				);
	}

}
