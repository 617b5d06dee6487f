/*
 * Reads a LoginNotice from a Jackson tree. Null or JSON null input returns null. A non-object node
 * throws InvalidFormatException if context.strictFormat is set and otherwise returns null. An
 * object node has six string fields (id, title, text, imageUrl, link and buttonText) read through
 * JsonFields.readString and passed to the constructor in that order.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.LoginNotice;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LoginNoticeDeserializer implements Deserializer {
    public static final LoginNoticeDeserializer INSTANCE = new LoginNoticeDeserializer();

    @Override
    public Object deserialize(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        // Untyped interface entry point; it only calls readLoginNotice.
        return readLoginNotice(json, context);
    }

    public LoginNotice readLoginNotice(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        LoginNotice obj = null;
        if (json == null || json.isNull()) {
            // Do nothing.
        } else if (!json.isObject()) {
            if (context.strictFormat) {
                throw new InvalidFormatException("cannot construct LoginNotice object with " + json.getNodeType(), json.asText(), LoginNotice.class);
            }
        } else {
            // The cast cannot fail, because the isObject check above ruled out every other node
            // type; the reading order below matches the constructor's parameter order.
            ObjectNode objectNode = (ObjectNode) json;

            // id
            String id = JsonFields.readString(objectNode, "id", context);

            // title
            String title = JsonFields.readString(objectNode, "title", context);

            // text
            String text = JsonFields.readString(objectNode, "text", context);

            // imageUrl
            String imageUrl = JsonFields.readString(objectNode, "imageUrl", context);

            // link
            String link = JsonFields.readString(objectNode, "link", context);

            // buttonText
            String buttonText = JsonFields.readString(objectNode, "buttonText", context);

            // construct the object
            obj = new LoginNotice(id, title, text, imageUrl, link, buttonText);
        }
        return obj;
    }

}
