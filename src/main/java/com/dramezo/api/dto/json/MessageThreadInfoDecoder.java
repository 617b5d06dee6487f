/*
 * Decodes a message thread summary into MessageThreadInfo from fourteen fields: the thread id, the
 * peer as FriendInfo, the last message with its sequence number and time, the user's and peer's
 * read sequence numbers, status flags, a nested MessageThreadConfig and a broker channel name.
 * friendInfo goes to FriendInfoDeserializer and messageThreadConfig to MessageThreadConfigDecoder,
 * both with the same options.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.MessageThreadConfig;
import com.dramezo.api.dto.MessageThreadInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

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
		// Sequence numbers use readBoxedLong while lastMessageSentByMe, closed, textOnly and
		// readOnly use readBoolean; the two read sequence numbers sit side by side with one type,
		// so only their position ties them to the right constructor parameters.
		return new MessageThreadInfo(
				JsonFields.readString(node, "messageThreadId", options),
				JsonFields.readObject(node, "friendInfo", FriendInfo.class, FriendInfoDeserializer.INSTANCE, options),
				JsonFields.readString(node, "lastMessage", options),
				JsonFields.readBoxedLong(node, "lastMessageSeqNo", options),
				JsonFields.readBoolean(node, "lastMessageSentByMe", options),
				JsonFields.readDate(node, "dateLastMessageSent", options),
				JsonFields.readBoxedLong(node, "messageSeqNoUserRead", options),
				JsonFields.readBoxedLong(node, "messageSeqNoPeerRead", options),
				JsonFields.readBoolean(node, "closed", options),
				JsonFields.readBoolean(node, "textOnly", options),
				JsonFields.readObject(node, "messageThreadConfig", MessageThreadConfig.class, MessageThreadConfigDecoder.INSTANCE, options),
				JsonFields.readBoolean(node, "readOnly", options),
				JsonFields.readString(node, "brokerChannelName", options),
				JsonFields.readBoxedBoolean(node, "translationSupported", options)
				);
	}

}
