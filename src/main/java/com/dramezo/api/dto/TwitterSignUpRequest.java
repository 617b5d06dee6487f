/*
 * Sign-up request that adds an access token, its secret, a twitterId and an email to the values
 * AbstractSignUpRequest takes: position, locale, device, time zone, version, client properties and
 * settings, gender, birth year and an invite id. Jackson builds it through the single annotated
 * constructor, and the getters return the stored values.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TwitterSignUpRequest extends AbstractSignUpRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String accessToken;
    private final String accessTokenSecret;
    private final String twitterId;
    private final String email;


    /**
     * The ClientSideUserSettings argument binds from the JSON key clientSideUserProperties, not
     * from clientSideUserSettings as in the login requests, so a client must send that exact key
     * for the settings to arrive.
     */
    @JsonCreator
    public TwitterSignUpRequest(@JsonProperty("position") Position position,
                                @JsonProperty("localeInfo") LocaleInfo localeInfo, @JsonProperty("deviceId") String deviceId,
                                @JsonProperty("timeZoneId") String timeZoneId, @JsonProperty("versionCode") Integer versionCode,
                                @JsonProperty("clientProperties") ClientProperties clientProperties,
                                @JsonProperty("clientSideUserProperties") ClientSideUserSettings clientSideUserSettings,
                                @JsonProperty("gender") String gender, @JsonProperty("birthYear") Integer birthYear,
                                @JsonProperty("inviteId") String inviteId,
                                @JsonProperty("accessToken") String accessToken,
                                @JsonProperty("accessTokenSecret") String accessTokenSecret,
                                @JsonProperty("twitterId") String twitterId,
                                @JsonProperty("email") String email) {
        // Forwards ten arguments in superclass order, with gender, birthYear and inviteId after
        // the client settings. Every boxed value, including birthYear, passes through unchecked
        // and may be null.
        super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, gender, birthYear, inviteId);
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
        this.twitterId = twitterId;
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "TwitterSignUpRequest{" +
               "accessToken='" + accessToken + '\'' +
               ", accessTokenSecret='" + accessTokenSecret + '\'' +
               ", twitterId='" + twitterId + '\'' +
               ", email='" + email + '\'' +
               "} " + super.toString();
    }
}
