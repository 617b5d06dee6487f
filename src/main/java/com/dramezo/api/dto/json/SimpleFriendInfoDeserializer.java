/*
 * Reads a JsonNode into SimpleFriendInfo from six string keys and a nested "location" object. The
 * location is handed to SimpleLocationDeserializer through JsonFields.readObject, with the same
 * options passed along.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.SimpleFriendInfo;
import com.dramezo.api.dto.SimpleLocation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 사람 하나에 대한 정보를 읽는다.
 */
public class SimpleFriendInfoDeserializer implements Deserializer {

	public static final SimpleFriendInfoDeserializer INSTANCE = new SimpleFriendInfoDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readSimpleFriendInfo(root, options);
	}

	public SimpleFriendInfo readSimpleFriendInfo(JsonNode root, DeserializeOptions options)
			throws JsonProcessingException {
		if (root == null || root.isNull()) {
			return null;
		}
		if (!root.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct SimpleFriendInfo object with " + root.getNodeType(),
						root.asText(), SimpleFriendInfo.class);
			} else {
				return null;
			}
		}

		ObjectNode node = (ObjectNode) root;
		// There are seven positional arguments and six are strings. Location sits fourth, between
		// gender and smallPictureUrl, and reordering any of the string reads would still compile
		// but put values in the wrong fields.
		return new SimpleFriendInfo(JsonFields.readString(node, "friendId", options),
				JsonFields.readString(node, "simpleName", options),
				JsonFields.readString(node, "gender", options),
				// location
				JsonFields.readObject(node, "location", SimpleLocation.class, SimpleLocationDeserializer.INSTANCE,
						options),
				JsonFields.readString(node, "smallPictureUrl", options),
				JsonFields.readString(node, "smallProfileImageUrl", options),
				JsonFields.readString(node, "largeProfileImageUrl", options));
	}
}
