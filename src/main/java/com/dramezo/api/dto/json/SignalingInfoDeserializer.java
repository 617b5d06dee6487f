/*
 * Reads a JsonNode into SignalingInfo from the "channelId" and "clientId" strings and the
 * "initiator" flag. It returns null for absent or JSON null input, and for non-object input unless
 * strictFormat makes that an error.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.SignalingInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * signaling 정보를 읽는다.
 */
public class SignalingInfoDeserializer implements Deserializer {

	public static final SignalingInfoDeserializer INSTANCE = new SignalingInfoDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readSignalingInfo(root, options);
	}

	public SignalingInfo readSignalingInfo(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		if (root == null || root.isNull()) {
			return null;
		}
		if (!root.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct SignalingInfo object with " + root.getNodeType(),
						root.asText(), SignalingInfo.class);
			} else {
				return null;
			}
		}

		ObjectNode node = (ObjectNode) root;
		// Both ids are strings, so swapping the "channelId" and "clientId" reads would still
		// compile but fill the wrong fields; the constructor takes channelId first and the
		// initiator flag last.
		return new SignalingInfo(JsonFields.readString(node, "channelId", options),
				JsonFields.readString(node, "clientId", options),
				JsonFields.readBoxedBoolean(node, "initiator", options));
	}
}
