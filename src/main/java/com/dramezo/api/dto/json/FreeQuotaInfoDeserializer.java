/*
 * Maps a JSON object onto a FreeQuotaInfo. It reads an action id, three boxed integers for the
 * interval in hours, the limit and the current count, and two dates, all through the shared
 * JsonFields helpers. Java-null or JSON-null input returns null. A non-object node throws
 * InvalidFormatException under strict format and returns null otherwise.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FreeQuotaInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FreeQuotaInfoDeserializer implements Deserializer {

    public static final FreeQuotaInfoDeserializer INSTANCE = new FreeQuotaInfoDeserializer();

    @Override
    public Object deserialize(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        return parseFreeQuotaInfo(rootNode, context);
    }

    public FreeQuotaInfo parseFreeQuotaInfo(final JsonNode rootNode, final DeserializeOptions context)
            throws JsonProcessingException {
        FreeQuotaInfo freeQuotaInfo = null;
        if (rootNode != null && !rootNode.isNull()) {
            if (!rootNode.isObject()) {
                if (context.strictFormat)
                    throw new InvalidFormatException(
                            "cannot construct FreeQuotaInfo object with " + rootNode.getNodeType(), rootNode.asText(),
                            FreeQuotaInfo.class);
            } else {
                ObjectNode objectNode = (ObjectNode) rootNode;
                // The arguments are positional, so this order must match the FreeQuotaInfo
                // constructor. Every read receives the same options object that governed the root
                // check.
                freeQuotaInfo = new FreeQuotaInfo(JsonFields.readString(objectNode, "actionId", context),
                        JsonFields.readBoxedInteger(objectNode, "limitIntervalHours", context),
                        JsonFields.readBoxedInteger(objectNode, "limitValue", context),
                        JsonFields.readBoxedInteger(objectNode, "currentValue", context),
                        JsonFields.readDate(objectNode, "dateNewQuota", context),
                        JsonFields.readDate(objectNode, "dateCreated", context));
            }
        }
        return freeQuotaInfo;
    }
}
