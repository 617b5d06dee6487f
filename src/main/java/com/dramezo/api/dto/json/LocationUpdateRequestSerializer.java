/*
 * Serializes a LocationUpdateRequest. Null becomes a JSON null node; otherwise the result is an
 * object node. In it, position and location are converted through JsonFields.serialize (using
 * PositionSerializer and the full LocationSerializer), followed by networkType and
 * networkCountryCode written directly.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.LocationUpdateRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BaseJsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LocationUpdateRequestSerializer implements Serializer<LocationUpdateRequest> {
    /**
     * Holds no state, so the one instance is shared.
     */
    public static final LocationUpdateRequestSerializer INSTANCE = new LocationUpdateRequestSerializer();

    @Override
    public JsonNode serialize(LocationUpdateRequest obj, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
        BaseJsonNode result;
        if (obj == null) {
            result = nodeFactory.nullNode();
        } else {
            ObjectNode json = nodeFactory.objectNode();
            // Nested conversions share this call's context, and this same object node is returned,
            // so the key order is position, location, networkType, networkCountryCode.
            result = json;

            // Position
            json.put("position", JsonFields.serialize(obj.getPosition(), nodeFactory, PositionSerializer.INSTANCE, context));

            // Location
            json.put("location", JsonFields.serialize(obj.getLocation(), nodeFactory, LocationSerializer.INSTANCE, context));

            // networkType
            json.put("networkType", obj.getNetworkType());

            // networkCountryCode
            json.put("networkCountryCode", obj.getNetworkCountryCode());
        }
        return result;
    }

}
