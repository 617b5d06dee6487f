/*
 * Three free-form names that Jackson reads from the same-named properties. None is required, so
 * any of them may be null. No codes or coordinates are involved.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Country, state and city names only; the older login requests and SimpleFriendInfo carry
 * this instead of Location.
 */
public class SimpleLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String country;
    private final String state;
    private final String city;

    /**
     * Arguments go country, state, city. All three are Strings, so this order is the only thing
     * keeping them apart.
     */
    @JsonCreator
    public SimpleLocation(
            @JsonProperty("country") String country,
            @JsonProperty("state") String state,
            @JsonProperty("city") String city) {
        this.country = country;
        this.state = state;
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }
}
