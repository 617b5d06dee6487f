/*
 * Checked exception for ERROR_CODE_ACCOUNT_ALREADY_EXIST that travels as JSON. The JsonAutoDetect
 * settings turn off every implicit field and getter, so the message and stack trace stay out, and
 * Jackson rebuilds it through the constructor.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error code ERROR_CODE_ACCOUNT_ALREADY_EXIST. Only username is written.
 */
@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_ACCOUNT_ALREADY_EXIST)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class AccountAlreadyExistException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String username;

    @JsonCreator
    public AccountAlreadyExistException(@JsonProperty("username") String username) {
        this.username = username;
    }

    @JsonProperty
    public String getUsername() {
        return username;
    }

}
