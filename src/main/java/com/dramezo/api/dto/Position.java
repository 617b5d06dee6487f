/*
 * Immutable latitude and longitude pair. Both values are primitives, so a property absent from the
 * JSON becomes 0.0, and no range check limits either one to valid degrees.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Latitude and longitude in degrees, written and read by PositionSerializer and
 * PositionDeserializer.
 */
public class Position implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;

    @JsonCreator
    public Position(@JsonProperty("latitude") double latitude, @JsonProperty("longitude") double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
