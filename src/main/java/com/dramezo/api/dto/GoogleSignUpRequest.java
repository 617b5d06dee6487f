/*
 * Sign-up request for the Google path. Common sign-up data, including gender, birth year and
 * invite id, goes to AbstractSignUpRequest, and this class adds the Google account id, the access
 * token and an email.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GoogleSignUpRequest extends AbstractSignUpRequest {

    private static final long serialVersionUID = 1L;

    private final String googleId;
    private final String accessToken;

    private final String email;

    /**
     * Thirteen properties are bound by name; the first ten are forwarded to the superclass and the
     * last three are kept here.
     */
    @JsonCreator
    public GoogleSignUpRequest(@JsonProperty("position") Position position,
            @JsonProperty("localeInfo") LocaleInfo localeInfo,
            @JsonProperty("deviceId") String deviceId,
            @JsonProperty("timeZoneId") String timeZoneId,
            @JsonProperty("versionCode") Integer versionCode,
            @JsonProperty("clientProperties") ClientProperties clientProperties,
            @JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
            @JsonProperty("gender") String gender,
            @JsonProperty("birthYear") Integer birthYear,
            @JsonProperty("inviteId") String inviteId,
            @JsonProperty("googleId") String googleId,
            @JsonProperty("accessToken") String accessToken,
            @JsonProperty("email") String email) {

        // The order of arguments to super must match the superclass constructor: shared client
        // data first, then gender, birthYear and inviteId.
        super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, gender, birthYear, inviteId);
        this.googleId = googleId;
        this.accessToken = accessToken;
        this.email = email;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Null when the payload omitted email; the value is stored as received without any format
     * check.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Prints this class's three fields first and then appends super.toString(), so the output
     * reads "GoogleSignUpRequest{...}" followed directly by the parent's text with no separator.
     */
    @Override
    public String toString() {
        return "GoogleSignUpRequest{" +
                "googleId='" + googleId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", email='" + email + '\'' +
                '}' + super.toString();
    }
}
