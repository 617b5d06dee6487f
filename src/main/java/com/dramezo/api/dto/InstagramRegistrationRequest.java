/*
 * Request body carrying the Instagram access token as one string, which Jackson reads from
 * accessToken. The token is kept exactly as given, and the class has no toString of its own.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Links an Instagram account through its access token.
 */
public class InstagramRegistrationRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String accessToken;

    @JsonCreator
    public InstagramRegistrationRequest(@JsonProperty("accessToken") String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
