/*
 * Checked exception for the bad-credentials error code, carrying a single reason string that names
 * which credential check failed. With Jackson auto-detection disabled, the serialized form is just
 * the reason property, which the annotated constructor reads back. Throwable's message and stack
 * trace are therefore not part of the JSON.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_BAD_CREDENTIALS)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class BadCredentialsException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Reason values cover passwords, login and access tokens, third-party sign-in tokens, token
     * timing and audience checks. The wire values are lowercase snake case, and the constructor
     * does not enforce them.
     */
    public static final String REASON_BAD_PASSWORD = "bad_password";
    public static final String REASON_BAD_LOGIN_TOKEN = "bad_login_token";
    public static final String REASON_BAD_ACCESS_TOKEN = "bad_access_token";
    public static final String REASON_USERNAME_NOT_FOUND = "username_not_found";
    public static final String REASON_EXPIRED_TOKEN = "expired_token";
    public static final String REASON_BAD_FACEBOOK_ACCESS_TOKEN = "bad_facebook_access_token";
    public static final String REASON_BAD_INSTAGRAM_ACCESS_TOKEN = "bad_instagram_access_token";
    public static final String REASON_LOGIN_TOKEN_THEFT = "login_token_theft";
    public static final String REASON_IMPOSTER = "imposter";
    public static final String REASON_INVALID_ISSUE_TIME = "invalid_issue_time";
    public static final String REASON_UNKNOWN_AUDIENCE = "unknown_audience";
    public static final String REASON_INVALID_GOOGLE_SIGNIN_ISSUER = "bad_google_signin_issuer";

    private final String reason;

    @JsonCreator
    public BadCredentialsException(@JsonProperty("reason") String reason) {
        this.reason = reason;
    }

    @JsonProperty
    public String getReason() {
        return reason;
    }

}
