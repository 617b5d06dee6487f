/*
 * Checked exception for the insufficient-information error code, naming in reason which profile
 * item is lacking. Only that property is serialized, because Jackson auto-detection is off and the
 * getter is annotated.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_INSUFFICIENT_INFORMATION)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class InsufficientInformationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Reason values for the lowercase items email, birthyear and gender; the constructor still
     * accepts any string.
     */
    public static final String REASON_EMAIL = "email";
    public static final String REASON_BIRTHYEAR = "birthyear";
    public static final String REASON_GENDER = "gender";
    
    private String reason;
    
    @JsonCreator
    public InsufficientInformationException(@JsonProperty("reason") String reason) {
        this.reason = reason;
    }

    @JsonProperty
    public String getReason() {
        return reason;
    }

}
