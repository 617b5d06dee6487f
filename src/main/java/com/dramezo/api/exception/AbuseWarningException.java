/*
 * Checked exception tagged with the abuse-warning JSON-RPC error code, carrying a reason string
 * and the date of the report. Jackson auto-detection is switched off for fields and getters, so
 * only the two @JsonProperty getters are written. The @JsonCreator constructor rebuilds the
 * exception from those same two names.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_ABUSE_WARNING)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class AbuseWarningException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * These are candidate values for reason, but the constructor does not check against them, so
     * any string passes through.
     */
    public static final String REASON_DEFAULT_REASON = "default_reason";
    public static final String REASON_VISUAL_ABUSE = "VISUAL_ABUSE";
    public static final String REASON_VERBAL_ABUSE = "VERBAL_ABUSE";
    public static final String READON_IMAGE_MESSAGE_ABUSE = "IMAGE_MESSAGE_ABUSE";
    public static final String REASON_TOPLESS_ABUSE = "TOPLESS_ABUSE";

    private final String reason;

    private final Date dateReported; // when the user was reported

    @JsonCreator
    public AbuseWarningException(@JsonProperty("reason") String reason, @JsonProperty("dateReported") Date dateReported) {
        this.reason = reason;
        this.dateReported = dateReported;
    }

    @JsonProperty
    public String getReason() {
        return reason;
    }

    @JsonProperty
    public Date getDateReported() {
        return dateReported;
    }

}
