/*
 * Maps a JSON object node to a PayssionProductInfo made of seven string fields read by JsonFields
 * and a nested badgeInfo object decoded by MediaInfoDecoder. The caller's options go unchanged to
 * every read, the nested one included. A null reference or JSON null yields null before any option
 * is looked at.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MediaInfo;
import com.dramezo.api.dto.android.PayssionProductInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PayssionProductInfoDeserializer implements Deserializer<PayssionProductInfo> {

    public static final PayssionProductInfoDeserializer INSTANCE = new PayssionProductInfoDeserializer();

    @Override
    public PayssionProductInfo deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPayssionProductInfo(node, options);
    }

    public PayssionProductInfo readPayssionProductInfo(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct PayssionProductInfo object with " + node.getNodeType(),
                        node.asText(), PayssionProductInfo.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // Arguments are matched to the constructor by position, and seven of them in a row are
        // strings, so a reordering would compile and misplace data. amount is read with readString
        // like the descriptive fields. badgeInfo is handed to readObject together with
        // MediaInfo.class and the decoder instance.
        return new PayssionProductInfo(

                JsonFields.readString(objectNode, "productId", options),

                JsonFields.readString(objectNode, "amount", options),

                JsonFields.readString(objectNode, "currency", options),

                JsonFields.readString(objectNode, "oldDescription", options),

                JsonFields.readString(objectNode, "newDescription", options),

                JsonFields.readString(objectNode, "iconId", options),

                JsonFields.readString(objectNode, "overlayIconId", options),

                JsonFields.readObject(objectNode, "badgeInfo", MediaInfo.class, MediaInfoDecoder.INSTANCE, options)

        );
    }

}
