/*
 * Writes a Location as a Jackson object node, or as a JSON null node when the location is null.
 * The node has eight keys, country through virtualThumbnailUrl, in the same order
 * LocationDeserializer reads them. Every value is put directly, with no nested serializers.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.Location;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BaseJsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LocationSerializer implements Serializer<Location> {
    /**
     * Stateless; this one shared instance is also the one LocationUpdateRequestSerializer passes
     * to JsonFields.serialize.
     */
    public static final LocationSerializer INSTANCE = new LocationSerializer();

    @Override
    public JsonNode serialize(Location obj, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
        BaseJsonNode result;
        if (obj == null) {
            result = nodeFactory.nullNode();
        } else {
            ObjectNode json = nodeFactory.objectNode();
            // Returned as-is after the puts; ObjectNode keeps insertion order, so the output key
            // order matches the order of the puts below.
            result = json;

            // country
            json.put("country", obj.getCountry());

            // countryCode
            json.put("countryCode", obj.getCountryCode());

            // state
            json.put("state", obj.getState());

            // city
            json.put("city", obj.getCity());

            // timeZoneId
            json.put("timeZoneId", obj.getTimeZoneId());

            // timeZoneOffset
            json.put("timeZoneOffset", obj.getTimeZoneOffset());

            // virtualLocation
            json.put("virtualLocation", obj.getVirtualLocation());

            // virtualThumbnailUrl
            json.put("virtualThumbnailUrl", obj.getVirtualThumbnailUrl());
        }
        return result;
    }

}
