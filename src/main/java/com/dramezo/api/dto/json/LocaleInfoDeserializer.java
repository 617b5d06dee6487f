/*
 * Reads a LocaleInfo from a Jackson tree. Null or JSON null gives null. A non-object throws when
 * context.strictFormat is set and otherwise gives null. An object node supplies the languageCode
 * and countryCode strings via JsonFields.readString.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.LocaleInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LocaleInfoDeserializer implements Deserializer {
    public static final LocaleInfoDeserializer INSTANCE = new LocaleInfoDeserializer();

    @Override
    public Object deserialize(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        // Delegates to readLocaleInfo, so the interface method and the typed method behave the
        // same.
        return readLocaleInfo(json, context);
    }

    public LocaleInfo readLocaleInfo(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        LocaleInfo obj = null;
        if (json == null || json.isNull()) {
            // Do nothing.
        } else if (!json.isObject()) {
            if (context.strictFormat) {
                throw new InvalidFormatException("cannot construct LocaleInfo object with " + json.getNodeType(), json.asText(), LocaleInfo.class);
            }
        } else {
            // The cast is guarded by the isObject check above. Example:
            // {"languageCode":"ko","countryCode":"KR"} becomes new LocaleInfo("ko", "KR"), the
            // same two keys LocaleInfoSerializer writes.
            ObjectNode objectNode = (ObjectNode) json;

            // languageCode
            String languageCode = JsonFields.readString(objectNode, "languageCode", context);

            // countryCode
            String countryCode = JsonFields.readString(objectNode, "countryCode", context);

            // construct the object
            obj = new LocaleInfo(languageCode, countryCode);
        }
        return obj;
    }

}
