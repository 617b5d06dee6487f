/*
 * Writes a LocaleInfo as an object node with languageCode then countryCode, or as a JSON null node
 * when the value is null; LocaleInfoDeserializer reads the same two keys back.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.LocaleInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BaseJsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LocaleInfoSerializer implements Serializer<LocaleInfo> {
    public static final LocaleInfoSerializer INSTANCE = new LocaleInfoSerializer();

    @Override
    public JsonNode serialize(LocaleInfo obj, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
        BaseJsonNode result;
        if (obj == null) {
            result = nodeFactory.nullNode();
        } else {
            ObjectNode json = nodeFactory.objectNode();
            // The same node is returned after the puts; for example, languageCode "ko" and
            // countryCode "KR" give {"languageCode":"ko","countryCode":"KR"}.
            result = json;

            // Language code
            json.put("languageCode", obj.getLanguageCode());

            // Country code
            json.put("countryCode", obj.getCountryCode());
        }
        return result;
    }
}
