/*
 * Pair of strings built by Jackson. Neither type nor value is parsed or checked here, so how value
 * is read depends on type.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A background setting as a type name and its value.
 */
public class BackgroundInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String value;

    @JsonCreator
    public BackgroundInfo(@JsonProperty("type") String type, @JsonProperty("value") String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
