/*
 * Holds a place description that Jackson builds from JSON through the annotated constructor and
 * writes back out through the getters. Java code can also build one with the shorter constructor,
 * which leaves the country code null. All fields are final and set once, so an instance does not
 * change after construction.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String country;
    private final String countryCode;
    private final String state;
    private final String city;
    private final String timeZoneId;
    /**
     * Dropped from JSON output when null, like the two virtual fields below; the other five
     * properties have no such annotation here and follow the mapper's default inclusion.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Integer timeZoneOffset;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String virtualLocation;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String virtualThumbnailUrl;

    /**
     * Jackson matches each JSON property to a parameter by the given name, so property order in
     * the input does not matter and a property missing from the input arrives as null.
     */
    @JsonCreator
    public Location(
            @JsonProperty(value = "country") String country,
            @JsonProperty(value = "countryCode") String countryCode,
            @JsonProperty(value = "state") String state,
            @JsonProperty(value = "city") String city,
            @JsonProperty(value = "timeZoneId") String timeZoneId,
            @JsonProperty(value = "timeZoneOffset") Integer timeZoneOffset,
            @JsonProperty(value = "virtualLocation") String virtualLocation,
            @JsonProperty(value = "virtualThumbnailUrl") String virtualThumbnailUrl) {
        this.country = country;
        this.countryCode = countryCode;
        this.state = state;
        this.city = city;
        this.timeZoneId = timeZoneId;
        this.timeZoneOffset = timeZoneOffset;
        this.virtualLocation = virtualLocation;
        this.virtualThumbnailUrl = virtualThumbnailUrl;
    }

    /**
     * Not annotated, so Jackson does not use it for reading; it takes the same values except the
     * country code, which stays null, so getCountryCode returns null for objects made this way.
     */
    public Location(String country, String state, String city, String timeZoneId,
            Integer timeZoneOffset, String virtualLocation, String virtualThumbnailUrl) {
        this.country = country;
        this.countryCode = null;
        this.state = state;
        this.city = city;
        this.timeZoneId = timeZoneId;
        this.timeZoneOffset = timeZoneOffset;
        this.virtualLocation = virtualLocation;
        this.virtualThumbnailUrl = virtualThumbnailUrl;
    }

    /** @return country name */
    public String getCountry() {
        return country;
    }

    /** @return state name */
    public String getState() {
        return state;
    }

    /** @return city name */
    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public Integer getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public String getVirtualLocation() {
        return virtualLocation;
    }

    public String getVirtualThumbnailUrl() {
        return virtualThumbnailUrl;
    }

    /**
     * Wraps every value, including the numeric offset, in single quotes; a null field prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "Location{" +
                "country='" + country + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", state='" + state + '\'' +
                ", city='" + city + '\'' +
                ", timeZoneId='" + timeZoneId + '\'' +
                ", timeZoneOffset='" + timeZoneOffset + '\'' +
                ", virtualLocation='" + virtualLocation + '\'' +
                ", virtualThumbnailUrl='" + virtualThumbnailUrl + '\'' +
                '}';
    }
}
