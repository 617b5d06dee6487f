/*
 * Sign-up request that extends AbstractSignUpRequest with openId, accessToken and email. Jackson
 * builds it from thirteen JSON keys. Ten of them go to the parent constructor and three are kept
 * here, and there is no background flag as in the login request.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class QqSignUpRequest extends AbstractSignUpRequest{

    private static final long serialVersionUID = 1L;

    /**
     * Every parameter is a reference type, so any missing key reaches the constructor as null,
     * including birthYear.
     */
    @JsonCreator
    public QqSignUpRequest(
            @JsonProperty("position") Position position,
            @JsonProperty("localeInfo") LocaleInfo localeInfo,
            @JsonProperty("deviceId") String deviceId,
            @JsonProperty("timeZoneId") String timeZoneId,
            @JsonProperty("versionCode") Integer versionCode,
            @JsonProperty("clientProperties") ClientProperties clientProperties,
            @JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
            @JsonProperty("gender") String gender,
            @JsonProperty("birthYear") Integer birthYear,
            @JsonProperty("inviteId") String inviteId,
            @JsonProperty("openId") String openId,
            @JsonProperty("accessToken") String accessToken,
            @JsonProperty("email") String email) {
        // The parent receives the seven shared client fields and then gender, birthYear and
        // inviteId, in that order. gender and inviteId are both String, so their positions must
        // match the parent's signature.
        super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, gender, birthYear, inviteId);
        this.openId = openId;
        this.accessToken = accessToken;
        this.email = email;
    }

    /**
     * These three values live only in this subclass and are stored unchecked, exactly as received.
     */
    private final String openId;
    private final String accessToken;
    private final String email;

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }
}
