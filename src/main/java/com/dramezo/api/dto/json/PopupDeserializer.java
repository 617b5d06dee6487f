/*
 * Builds a Popup from a JSON object node, with every field read through JsonFields using the
 * caller's options. The fields are the id and type strings, a data map read with String.class, a
 * nested mediaInfo decoded by MediaInfoDecoder, and a oneTime flag read with readBoxedBoolean. The
 * usual null and non-object screening runs first.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MediaInfo;
import com.dramezo.api.dto.Popup;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PopupDeserializer implements Deserializer<Popup> {

    public static final PopupDeserializer INSTANCE = new PopupDeserializer();

    @Override
    public Popup deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPopup(node, options);
    }

    public Popup readPopup(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct Popup object with " + node.getNodeType(),
                        node.asText(), Popup.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // The argument order must follow the Popup constructor, since arguments are matched by
        // position. PurchaseResponseDeserializer uses this class's INSTANCE to read its popups
        // list, so changes here reach that response too.
        return new Popup(

                JsonFields.readString(objectNode, "id", options),

                JsonFields.readString(objectNode, "type", options),

                JsonFields.readStringMap(objectNode, "data", String.class, options),

                JsonFields.readObject(objectNode, "mediaInfo", MediaInfo.class, MediaInfoDecoder.INSTANCE, options),

                JsonFields.readBoxedBoolean(objectNode, "oneTime", options)

        );
    }

}
