/*
 * Decodes a broker payload into a MessageAckedEvent carrying the thread id and the last
 * acknowledged sequence number. It pairs the same thread id key with lastAckedSeqNo rather than
 * the messageSeqNo that MessageAckRequestEncoder writes.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.broker.MessageAckedEvent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageAckedDecoder implements Deserializer {

	public static final MessageAckedDecoder INSTANCE = new MessageAckedDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		return decodeMessageAcked(rootNode, options);
	}

	public MessageAckedEvent decodeMessageAcked(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		if (!rootNode.isObject()) {
			if (options.strictFormat) {
				// The text names the payload MessageAcked, while the target type handed to the
				// exception is MessageAckedEvent.
				throw new InvalidFormatException("cannot construct MessageAcked object with " + rootNode.getNodeType(),
						rootNode.asText(), MessageAckedEvent.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		// Thread id first, then the sequence number via readLong, matching the constructor's
		// order.
		return new MessageAckedEvent(
				JsonFields.readString(node, "messageThreadId", options),
				JsonFields.readLong(node, "lastAckedSeqNo", options)
				);
	}

}
