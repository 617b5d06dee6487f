/*
 * Serializes UserSettings into an object node with one key, screenshotEnabled, and turns a null
 * value into a JSON null node. The token login and Twitter request serializers nest this output
 * under their userSettings key.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.UserSettings;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class UserSettingsSerializer implements Serializer<UserSettings> {

    public static final UserSettingsSerializer INSTANCE = new UserSettingsSerializer();

    @Override
    public JsonNode serialize(UserSettings value, JsonNodeFactory nodeFactory,
            SerializeOptions ctx) throws JsonProcessingException {
        if (value == null) {
            return nodeFactory.nullNode();
        }

        ObjectNode node = nodeFactory.objectNode();
        node.put("screenshotEnabled", value.isScreenshotEnabled());
        return node;
    }

}
