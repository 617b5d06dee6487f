/*
 * Decodes a Location from a Jackson tree. Null or JSON null input returns null. A non-object node
 * throws InvalidFormatException under context.strictFormat and otherwise returns null. For an
 * object node, seven string fields and one boxed integer are read through JsonFields and passed to
 * the Location constructor in the order country, countryCode, state, city, timeZoneId,
 * timeZoneOffset, virtualLocation, virtualThumbnailUrl.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.Location;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LocationDeserializer implements Deserializer {
    public static final LocationDeserializer INSTANCE = new LocationDeserializer();

    @Override
    public Object deserialize(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        // Interface entry point that forwards to readLocation.
        return readLocation(json, context);
    }

    public Location readLocation(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        Location obj = null;
        if (json == null || json.isNull()) {
            // Do nothing.
        } else if (!json.isObject()) {
            if (context.strictFormat) {
                // Raised only in strict mode and before any field is read, so no partial Location
                // is built.
                throw new InvalidFormatException("cannot construct Location object with " + json.getNodeType(), json.asText(), Location.class);
            }
        } else {
            // timeZoneOffset is the only field read as a boxed Integer, so the constructor
            // receives an Integer object rather than a primitive int; the other seven fields are
            // strings.
            ObjectNode objectNode = (ObjectNode) json;

            // Country
            String country = JsonFields.readString(objectNode, "country", context);

            // Country code
            String countryCode = JsonFields.readString(objectNode, "countryCode", context);

            // State
            String state = JsonFields.readString(objectNode, "state", context);

            // City
            String city = JsonFields.readString(objectNode, "city", context);

            // Time zone ID
            String timeZoneId = JsonFields.readString(objectNode, "timeZoneId", context);

            // Time zone offset
            Integer timeZoneOffset = JsonFields.readBoxedInteger(objectNode, "timeZoneOffset", context);

            // Virtual location
            String virtualLocation = JsonFields.readString(objectNode, "virtualLocation", context);

            // Virtual location thumbnail URL
            String virtualThumbnailUrl = JsonFields.readString(objectNode, "virtualThumbnailUrl", context);

            // construct the location object
            obj = new Location(country, countryCode, state, city, timeZoneId, timeZoneOffset, virtualLocation, virtualThumbnailUrl);
        }
        return obj;
    }

}
