/*
 * Login request for the Google path. The shared login fields go to AbstractLoginRequest, and this
 * class adds only the Google account id and the access token.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GoogleLoginRequest extends AbstractLoginRequest {

    private static final long serialVersionUID = 1L;

    private final String googleId;
    private final String accessToken;

    /**
     * Jackson binds every property by name. Background arrives last here, but it is passed to the
     * superclass as its final argument after the client settings.
     */
    @JsonCreator
    public GoogleLoginRequest(@JsonProperty("position") Position position,
            @JsonProperty("localeInfo") LocaleInfo localeInfo,
            @JsonProperty("deviceId") String deviceId,
            @JsonProperty("timeZoneId") String timeZoneId,
            @JsonProperty("versionCode") Integer versionCode,
            @JsonProperty("clientProperties") ClientProperties clientProperties,
            @JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
            @JsonProperty("googleId") String googleId,
            @JsonProperty("accessToken") String accessToken,
            @JsonProperty("background") boolean background) {

        // The superclass must be initialized first, so the seven shared values plus background go
        // up unchanged before the Google fields are set.
        super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, background);
        this.googleId = googleId;
        this.accessToken = accessToken;
    }

    /**
     * Null when the payload lacked googleId; nothing here checks that it is present.
     */
    public String getGoogleId() {
        return googleId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
