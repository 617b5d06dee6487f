/*
 * Checked exception for ERROR_CODE_ACCOUNT_MISMATCH whose JSON form is an empty object, because
 * every auto-detected field and getter is turned off. Jackson rebuilds it through the no-argument
 * @JsonCreator constructor.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Error code ERROR_CODE_ACCOUNT_MISMATCH. Carries no fields, so nothing is written.
 */
@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_ACCOUNT_MISMATCH)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class AccountMismatchException extends Exception {

    private static final long serialVersionUID = 1L;

    @JsonCreator
    public AccountMismatchException() {
    }

}
