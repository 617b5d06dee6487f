/*
 * Immutable Jackson-bound Google Speech API token together with two views of its lifetime: an
 * absolute expiration date and the remaining seconds. Both are kept as received, and nothing here
 * keeps them consistent or recomputes remainingTimeSeconds as time passes.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents Google Speech API token info
 */
public class GoogleSpeechApiTokenInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String token;

    /**
     * A Date is mutable and the getter returns this same instance, so a caller that calls setTime
     * on it changes what this object reports.
     */
    private final Date expirationDate;

    /**
     * A primitive int, so an absent property binds as 0; for example, 3600 means one hour as of
     * when the payload was built.
     */
    private final int remainingTimeSeconds;

    @JsonCreator
    public GoogleSpeechApiTokenInfo(@JsonProperty("token") String token,
            @JsonProperty("expirationDate") Date expirationDate,
            @JsonProperty("remainingTimeSeconds") int remainingTimeSeconds) {
        this.token = token;
        this.expirationDate = expirationDate;
        this.remainingTimeSeconds = remainingTimeSeconds;
    }

    public String getToken() {
        return token;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public int getRemainingTimeSeconds() {
        return remainingTimeSeconds;
    }

    /**
     * Prints the date through Date.toString, which uses the JVM's default time zone.
     */
    @Override
    public String toString() {
        return "GoogleSpeechApiTokenInfo{" +
                "token='" + token + '\'' +
                ", expirationDate=" + expirationDate +
                ", remainingTimeSeconds=" + remainingTimeSeconds +
                '}';
    }
}
