/*
 * Decodes a GCM cool-point-received push into a GcmCoolPointReceived. It reads the user id and
 * simple name as strings, the count of others as an int, and the before and current cool point
 * totals as longs. The deserialize method forwards to the typed parser. That parser returns null
 * for absent or JSON-null input. For a non-object node it throws InvalidFormatException under
 * strict format and returns null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.event.gcm.GcmCoolPointReceived;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GcmCoolPointReceivedDeserializer implements Deserializer {

    public static final GcmCoolPointReceivedDeserializer INSTANCE = new GcmCoolPointReceivedDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseGcmCoolPointReceived(rootNode, context);
    }

    public GcmCoolPointReceived parseGcmCoolPointReceived(final JsonNode rootNode,
            final DeserializeOptions context) throws JsonProcessingException {
        GcmCoolPointReceived coolPointReceived = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct GcmCoolPointReceived object with " + rootNode.getNodeType(),
                            rootNode.asText(), GcmCoolPointReceived.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // Only primitive readers are used for the three numbers: readInt for numOthers and
                // readLong for both cool point values. The two long reads are adjacent, so
                // swapping them would compile but would reverse before and current.
                coolPointReceived = new GcmCoolPointReceived(JsonFields.readString(objectNode, "userId", context),
                        JsonFields.readString(objectNode, "simpleName", context),
                        JsonFields.readInt(objectNode, "numOthers", context),
                        JsonFields.readLong(objectNode, "beforeCoolPoint", context),
                        JsonFields.readLong(objectNode, "currentCoolPoint", context));
            }
        }
        return coolPointReceived;
    }
}
