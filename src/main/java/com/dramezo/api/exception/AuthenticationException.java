/*
 * Checked exception for the authentication error code whose only payload is a reason string. That
 * string is exposed to Jackson solely through the annotated getter and restored through the
 * annotated constructor.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_AUTHENTICATION_ERROR)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class AuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Known reason values; the constructor accepts any string, not just these.
     */
    public static final String DEFAULT_REASON = "default_reason";
    public static final String REASON_ACCOUNT_SUSPENDED = "ACCOUNT_SUSPENDED";

    private final String reason;

    @JsonCreator
    public AuthenticationException(@JsonProperty("reason") String reason) {
        this.reason = reason;
    }

    @JsonProperty
    public String getReason() {
        return reason;
    }

}
