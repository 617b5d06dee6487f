/*
 * Decodes a location update response into a LocationUpdateResponse built from three nested
 * objects. primaryLocation and secondaryLocation are read with LocationDeserializer, and
 * matchSettingsInfo with MatchSettingsInfoDecoder. Every nested read receives the same ctx. Null
 * or JSON null gives null, and a non-object gives null or, under strictFormat, an
 * InvalidFormatException.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.LocationUpdateResponse;
import com.dramezo.api.dto.MatchSettingsInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class UpdateLocationResponseDeserializer implements Deserializer {

    public static final UpdateLocationResponseDeserializer INSTANCE = new UpdateLocationResponseDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions ctx) throws JsonProcessingException {
        return readUpdateLocationResponse(node, ctx);
    }

    public LocationUpdateResponse readUpdateLocationResponse(JsonNode node, DeserializeOptions ctx)
            throws JsonProcessingException {
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            if (ctx.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct UpdateLocationResponse object with " + node.getNodeType(),
                        node.asText(), LocationUpdateResponse.class);
            }
            return null;
        }
        ObjectNode objectNode = (ObjectNode) node;

        // Arguments are positional, so their order must match the LocationUpdateResponse
        // constructor: primary location first, secondary second, match settings last. Swapping the
        // two Location reads would still compile but would silently exchange the two locations.
        return new LocationUpdateResponse(
                JsonFields.readObject(objectNode, "primaryLocation", Location.class, LocationDeserializer.INSTANCE, ctx),
                JsonFields.readObject(objectNode, "secondaryLocation", Location.class, LocationDeserializer.INSTANCE, ctx),
                JsonFields.readObject(objectNode, "matchSettingsInfo", MatchSettingsInfo.class, MatchSettingsInfoDecoder.INSTANCE, ctx));
    }

}
