/*
 * Holds one set of temporary AWS credentials, built by Jackson: key id, secret key and session
 * token, plus an expiry Date. Nothing here compares expirationDate with the clock, so callers must
 * do that before using the keys.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * Temporary AWS credentials for uploads, valid until expirationDate.
 */
public class AwsTemporaryToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String accessKeyId;
    private final String secretAccessKey;
    private final String sessionToken;
    /**
     * Stored and returned as the same mutable Date instance. A null value is kept as is, and
     * nothing here treats it specially.
     */
    private final Date expirationDate;

    @JsonCreator
    public AwsTemporaryToken(
            @JsonProperty("accessKeyId") String accessKeyId,
            @JsonProperty("secretAccessKey") String secretAccessKey,
            @JsonProperty("sessionToken") String sessionToken,
            @JsonProperty("expirationDate") Date expirationDate) {
        this.accessKeyId = accessKeyId;
        this.secretAccessKey = secretAccessKey;
        this.sessionToken = sessionToken;
        this.expirationDate = expirationDate;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
