/*
 * Checked exception for ERROR_CODE_ACCOUNT_KIT_BLOCKED whose JSON form is limited by
 * JsonAutoDetect to explicitly annotated members, so the message and stack trace stay out. Jackson
 * rebuilds it through the single-argument constructor.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error code ERROR_CODE_ACCOUNT_KIT_BLOCKED. Only accountKitId is written.
 */
@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_ACCOUNT_KIT_BLOCKED)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class AccountKitBlockedException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String accountKitId;

    @JsonCreator
    public AccountKitBlockedException(@JsonProperty("accountKitId") String accountKitId) {
        this.accountKitId = accountKitId;
    }

    /**
     * The only member written; a new field would need both a getter like this and a constructor
     * parameter to survive a round trip.
     */
    @JsonProperty
    public String getAccountKitId() {
        return accountKitId;
    }

}
