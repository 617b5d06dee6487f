/*
 * Checked exception for ERROR_CODE_ACCOUNT_LOCKED whose JSON form holds only the annotated reason,
 * because JsonAutoDetect hides every implicit field and getter. Jackson rebuilds it through the
 * @JsonCreator constructor.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error code ERROR_CODE_ACCOUNT_LOCKED. Only reason is written.
 */
@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_ACCOUNT_LOCKED)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class AccountLockedException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String reason;

    @JsonCreator
    public AccountLockedException(@JsonProperty("reason") String reason) {
        this.reason = reason;
    }

    /**
     * Written under the same name "reason" that the constructor reads, so it round-trips.
     */
    @JsonProperty
    public String getReason() {
        return reason;
    }

}
