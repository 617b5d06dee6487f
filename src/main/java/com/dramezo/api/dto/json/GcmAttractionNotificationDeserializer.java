/*
 * Turns a GCM attraction notification payload into a GcmAttractionNotification. It reads 13
 * fields, almost all as strings, including the display and sound switches such as isShowPopup,
 * soundOn and isShowOnLock. The one exception is messageId, which is read as a boxed long. Absent
 * or JSON-null input returns null. A non-object node throws InvalidFormatException under strict
 * format and returns null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.gcm.GcmAttractionNotification;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmAttractionNotificationDeserializer implements Deserializer {

    public static final GcmAttractionNotificationDeserializer INSTANCE = new GcmAttractionNotificationDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseGcmAttractionNotification(rootNode, context);
    }

    public GcmAttractionNotification parseGcmAttractionNotification(final JsonNode rootNode,
            final DeserializeOptions context) throws JsonProcessingException {
        GcmAttractionNotification attractionNotification = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct GcmAttractionNotification object with " + rootNode.getNodeType(),
                            rootNode.asText(), GcmAttractionNotification.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // The display flags are read with readString, not readBoolean, so they reach the
                // constructor as text. Any change to boolean reads has to be matched by a change
                // to the constructor's parameter types.
                attractionNotification = new GcmAttractionNotification(
                        JsonFields.readString(objectNode, "userId", context),
                        JsonFields.readString(objectNode, "isShowPopup", context),
                        JsonFields.readString(objectNode, "isShowNotification", context),
                        JsonFields.readString(objectNode, "soundOn", context),
                        JsonFields.readString(objectNode, "vibrateOn", context),
                        JsonFields.readString(objectNode, "msg", context),
                        JsonFields.readString(objectNode, "link", context),
                        JsonFields.readBoxedLong(objectNode, "messageId", context),
                        JsonFields.readString(objectNode, "criteriaCode", context),
                        JsonFields.readString(objectNode, "attributionData", context),
                        JsonFields.readString(objectNode, "imageUrl", context),
                        JsonFields.readString(objectNode, "isShowOnLock", context),
                        JsonFields.readString(objectNode, "attractionType", context));
            }
        }
        return attractionNotification;
    }
}
