/*
 * Decodes a JSON object into MatchSettingsInfo: three boolean flags plus an array of
 * MatchGroupInfo, each element handed to MatchGroupInfoDeserializer through JsonFields.readArray.
 * Null or non-object input returns null, or throws under strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MatchGroupInfo;
import com.dramezo.api.dto.MatchSettingsInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MatchSettingsInfoDecoder implements Deserializer {

	public static final MatchSettingsInfoDecoder INSTANCE = new MatchSettingsInfoDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		// Delegates so a caller holding only the Deserializer interface gets the same typed
		// result.
		return decodeMatchSettingsInfo(rootNode, options);
	}

	public MatchSettingsInfo decodeMatchSettingsInfo(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		if (!rootNode.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct MatchSettingsInfo object with " + rootNode.getNodeType(),
						rootNode.asText(), MatchSettingsInfo.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		// Arguments are positional, so their order must match the MatchSettingsInfo constructor;
		// swapping two of the boolean reads would still compile and silently mix up the flags.
		return new MatchSettingsInfo(
				JsonFields.readBoolean(node, "groupSelectionEnabled", options),
				JsonFields.readBoolean(node, "globalPaid", options),
				JsonFields.readBoolean(node, "balanceEnabled", options),
				JsonFields.readArray(node, "matchGroupInfos", MatchGroupInfo[].class, MatchGroupInfoDeserializer.INSTANCE, options)
				);
	}

}
