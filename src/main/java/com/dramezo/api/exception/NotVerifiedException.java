/*
 * Checked exception for the not-verified error code with a single reason property. It is written
 * through the annotated getter and read back through the annotated constructor, while other
 * Throwable state stays out of the JSON.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_NOT_VERIFIED)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class NotVerifiedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Reason values in lowercase snake case; any other string is still accepted and passed on.
     */
    public static final String REASON_NOT_VERIFIED = "not_verified";
    public static final String REASON_BAD_ACCOUNT_KIT_CODE = "bad_account_kit_code";
    public static final String REASON_DUPLICATE_ACCOUNT_KIT_TOKEN = "duplicate_account_kit_token";

    private final String reason;

    @JsonCreator
    public NotVerifiedException(@JsonProperty("reason") String reason) {
        this.reason = reason;
    }

    @JsonProperty
    public String getReason() {
        return reason;
    }

}
