/*
 * Immutable response to a location update, carrying a primary and a secondary Location plus a
 * MatchSettingsInfo. Jackson fills all three through the annotated constructor, and the getters
 * hand them back as stored.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LocationUpdateResponse {

    private final Location primaryLocation;

    private final Location secondaryLocation;

    private final MatchSettingsInfo matchSettingsInfo;

    /**
     * Any of the three keys may be absent from the JSON, and the matching field is then null, so
     * callers should check each one before use.
     */
    @JsonCreator
    public LocationUpdateResponse(@JsonProperty("primaryLocation") Location primaryLocation,
            @JsonProperty("secondaryLocation") Location secondaryLocation,
            @JsonProperty("matchSettingsInfo") MatchSettingsInfo matchSettingsInfo) {
        this.primaryLocation = primaryLocation;
        this.secondaryLocation = secondaryLocation;
        this.matchSettingsInfo = matchSettingsInfo;
    }

    public Location getPrimaryLocation() {
        return primaryLocation;
    }

    public Location getSecondaryLocation() {
        return secondaryLocation;
    }

    public MatchSettingsInfo getMatchSettingsInfo() {
        return matchSettingsInfo;
    }

    @Override
    public String toString() {
        return "UpdateLocationResponse{" +
                "primaryLocation=" + primaryLocation +
                ", secondaryLocation=" + secondaryLocation +
                ", matchSettingsInfo=" + matchSettingsInfo +
                '}';
    }
}
