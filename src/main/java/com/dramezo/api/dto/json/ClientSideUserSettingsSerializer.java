/*
 * Serializes ClientSideUserSettings to a JSON object with a single "screenshotEnabled" key, or to
 * a JSON null node when the settings are null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ClientSideUserSettings;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ClientSideUserSettingsSerializer implements Serializer<ClientSideUserSettings> {

	public static final ClientSideUserSettingsSerializer INSTANCE = new ClientSideUserSettingsSerializer();

	@Override
	public JsonNode serialize(ClientSideUserSettings object, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
		if (object == null) {
			return nodeFactory.nullNode();
		}
		
		ObjectNode results = nodeFactory.objectNode();

		// The JSON key drops the "is" prefix of the getter isScreenshotEnabled, which supplies the
		// value.
		results.put("screenshotEnabled", object.isScreenshotEnabled());

        return results;
	}

}
