/*
 * Immutable Jackson-bound pair of a language code and a country code, which the login and sign-up
 * requests carry as their localeInfo.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LocaleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String languageCode;

    private final String countryCode;

    /**
     * Neither code is checked or normalized here, and an absent JSON key leaves the matching field
     * null.
     */
    @JsonCreator
    public LocaleInfo(
            @JsonProperty("languageCode") String languageCode,
            @JsonProperty("countryCode") String countryCode) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return "LocaleInfo{" +
                "languageCode='" + languageCode + '\'' +
                ", countryCode='" + countryCode + '\'' +
                '}';
    }

}
