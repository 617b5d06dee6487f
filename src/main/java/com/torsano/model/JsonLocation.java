/*
 * Holds an immutable latitude and longitude pair. Jackson builds it through the annotated
 * constructor, matching JSON properties by name, and reads the values back through the getters
 * under the same names.
 */
package com.torsano.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Latitude and longitude only, as stored in the preferences as JSON
 * ({"latitude":..,"longitude":..}).
 */
public class JsonLocation {

    private final double latitude;
    private final double longitude;

    @JsonCreator
    public JsonLocation(@JsonProperty("latitude") double latitude,
                        @JsonProperty("longitude") double longitude) {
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
