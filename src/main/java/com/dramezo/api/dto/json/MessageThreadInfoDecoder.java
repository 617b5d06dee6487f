package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.MessageThreadConfig;
import com.dramezo.api.dto.MessageThreadInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Decodes a thread summary, passing FriendInfo and MessageThreadConfig to their own decoders with
 * the same options.
 */
public class MessageThreadInfoDecoder implements Deserializer {

	public static final MessageThreadInfoDecoder INSTANCE = new MessageThreadInfoDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		return decodeMessageThreadInfo(rootNode, options);
	}

	public MessageThreadInfo decodeMessageThreadInfo(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		if (!rootNode.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct MessageThreadInfo object with " + rootNode.getNodeType(),
						rootNode.asText(), MessageThreadInfo.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		// Argument order must match the constructor. Sequence numbers use readBoxedLong,
		// lastMessageSentByMe, closed, textOnly and readOnly use readBoolean, and the last flag
		// readBoxedBoolean; keep each field's reader when reordering, because same-typed
		// neighbours swap without a compile error.
		return new MessageThreadInfo(
				JsonFieldCodecs.readString(node, "messageThreadId", options),
				JsonFieldCodecs.readObject(node, "friendInfo", FriendInfo.class, FriendInfoDeserializer.INSTANCE, options),
				JsonFieldCodecs.readString(node, "lastMessage", options),
				JsonFieldCodecs.readBoxedLong(node, "lastMessageSeqNo", options),
				JsonFieldCodecs.readBoolean(node, "lastMessageSentByMe", options),
				JsonFieldCodecs.readDate(node, "dateLastMessageSent", options),
				JsonFieldCodecs.readBoxedLong(node, "messageSeqNoUserRead", options),
				JsonFieldCodecs.readBoxedLong(node, "messageSeqNoPeerRead", options),
				JsonFieldCodecs.readBoolean(node, "closed", options),
				JsonFieldCodecs.readBoolean(node, "textOnly", options),
				JsonFieldCodecs.readObject(node, "messageThreadConfig", MessageThreadConfig.class, MessageThreadConfigDecoder.INSTANCE, options),
				JsonFieldCodecs.readBoolean(node, "readOnly", options),
				JsonFieldCodecs.readString(node, "brokerChannelName", options),
				JsonFieldCodecs.readBoxedBoolean(node, "translationSupported", options)
				);
	}

}
