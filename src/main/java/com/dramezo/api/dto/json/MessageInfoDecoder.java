/*
 * Decodes one message from a JSON object into MessageInfo, reading twelve fields in constructor
 * order. Nested objects are delegated: mediaInfo to MediaInfoDecoder and videoCallStatus to
 * VideoCallStatusDeserializer. The same decoder serves both MessageGetResponseDecoder's array and
 * MessageReceivedDecoder's single message, so a change here reaches both paths.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MediaInfo;
import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.VideoCallStatus;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageInfoDecoder implements Deserializer {

	/**
	 * Shared instance with no state, referenced directly by other decoders in this package.
	 */
	public static final MessageInfoDecoder INSTANCE = new MessageInfoDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		return decodeMessageInfo(rootNode, options);
	}

	public MessageInfo decodeMessageInfo(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		if (!rootNode.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct MessageInfo object with " + rootNode.getNodeType(),
						rootNode.asText(), MessageInfo.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		// Twelve positional arguments: readLong for messageSeqNo, readBoolean for sentByMe,
		// readDate for dateMessageSent, readBoxedBoolean for systemMessage, the rest strings or
		// delegated objects. Reordering two adjacent readString calls would compile yet swap
		// fields such as messageContent and title.
		return new MessageInfo(
				JsonFields.readLong(node, "messageSeqNo", options),
				JsonFields.readBoolean(node, "sentByMe", options),
				JsonFields.readDate(node, "dateMessageSent", options),
				JsonFields.readString(node, "messageContent", options),
				JsonFields.readString(node, "title", options),
				JsonFields.readObject(node, "mediaInfo", MediaInfo.class, MediaInfoDecoder.INSTANCE, options),
				JsonFields.readString(node, "buttonCaption", options),
				JsonFields.readString(node, "linkUrl", options),
				JsonFields.readObject(node, "videoCallStatus", VideoCallStatus.class, VideoCallStatusDeserializer.INSTANCE, options),
				JsonFields.readBoxedBoolean(node, "systemMessage", options),
				JsonFields.readString(node, "translatedMessage", options),
				JsonFields.readString(node, "systemMessageType", options)
				);
	}

}
