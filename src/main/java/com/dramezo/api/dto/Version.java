/*
 * Version pair built by Jackson. code is a primitive int, so a missing code reads as 0, which is
 * lower than any positive versionCode. name is display text and is never compared.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An app version: the numeric code that is compared with the installed versionCode, and its
 * display name.
 */
public class Version implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int code;
    private final String name;

    @JsonCreator
    public Version(@JsonProperty("code") int code, @JsonProperty("name") String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
