package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MediaInfo;
import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.VideoCallInfo2;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Decodes a single message; MessageGetResponseDecoder uses it for array elements and
 * MessageReceivedDecoder for one nested object.
 */
public class MessageInfoDecoder implements Deserializer {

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
		// All twelve reads must stay in constructor order; six are strings, so swapping two
		// compiles yet misplaces data. Nested mediaInfo and videoCallStatus receive the same
		// options, so strictFormat applies to them too.
		return new MessageInfo(
				JsonFieldCodecs.readLong(node, "messageSeqNo", options),
				JsonFieldCodecs.readBoolean(node, "sentByMe", options),
				JsonFieldCodecs.readDate(node, "dateMessageSent", options),
				JsonFieldCodecs.readString(node, "messageContent", options),
				JsonFieldCodecs.readString(node, "title", options),
				JsonFieldCodecs.readObject(node, "mediaInfo", MediaInfo.class, MediaInfoDecoder.INSTANCE, options),
				JsonFieldCodecs.readString(node, "buttonCaption", options),
				JsonFieldCodecs.readString(node, "linkUrl", options),
				JsonFieldCodecs.readObject(node, "videoCallStatus", VideoCallInfo2.class, VideoCallStatusDeserializer.INSTANCE, options),
				JsonFieldCodecs.readBoxedBoolean(node, "systemMessage", options),
				JsonFieldCodecs.readString(node, "translatedMessage", options),
				JsonFieldCodecs.readString(node, "systemMessageType", options)
				);
	}

}
