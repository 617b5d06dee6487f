/*
 * Reads a JsonNode into ServerSideUserSettings, whose only constructor argument is the
 * "facebookFriendsDisabled" key; it is the reading counterpart of
 * ServerSideUserSettingsSerializer, which writes that same key.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ServerSideUserSettings;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 서버에서 유지하는 사용자 설정을 읽는다.
 */
public class ServerSideUserSettingsDeserializer implements Deserializer {

	public static final ServerSideUserSettingsDeserializer INSTANCE = new ServerSideUserSettingsDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readServerSideUserSettings(root, options);
	}

	public ServerSideUserSettings readServerSideUserSettings(JsonNode root, DeserializeOptions options)
			throws JsonProcessingException {
		// A null reference and a JSON null node are treated alike and give null without consulting
		// options.
		if (root == null || root.isNull()) {
			return null;
		}
		// Only non-null, non-object nodes reach here; strictFormat decides between throwing
		// InvalidFormatException and quietly returning null.
		if (!root.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException(
						"cannot construct ServerSideUserSettings object with " + root.getNodeType(), root.asText(),
						ServerSideUserSettings.class);
			} else {
				return null;
			}
		}

		ObjectNode node = (ObjectNode) root;
		return new ServerSideUserSettings(JsonFields.readBoxedBoolean(node, "facebookFriendsDisabled", options));
	}
}
