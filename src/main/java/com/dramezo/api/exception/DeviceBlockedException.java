/*
 * Checked exception for the device-blocked error code, holding the block's start and end dates, a
 * reason, an optional temporary flag and an optional report date. Jackson creates it through the
 * annotated constructor and serializes only the annotated getters, because every auto-detection
 * visibility is NONE. Fields and any other getters stay out of the JSON.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_DEVICE_BLOCKED)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class DeviceBlockedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Reason values for this exception. Reason is stored unchecked, so a value outside this set is
     * passed on as it is.
     */
    public static final String REASON_VISUAL_ABUSE = "VISUAL_ABUSE";
    public static final String REASON_VERBAL_ABUSE = "VERBAL_ABUSE";
    public static final String REASON_TOPLESS_ABUSE = "TOPLESS_ABUSE";
    public static final String REASON_DEFAULT_BLOCKED_REASON = "default_blocked_reason";

    private final Date dateStarted;
    private final Date dateWillEnds;
    private final String reason;
    private final Boolean temporary;
    private final Date dateReported;

    @JsonCreator
    public DeviceBlockedException(@JsonProperty("dateStarted") Date dateStarted, @JsonProperty("dateWillEnds") Date dateWillEnds,
            @JsonProperty("reason") String reason, @JsonProperty("temporary") Boolean temporary, @JsonProperty("dateReported") Date dateReported) {
        this.dateStarted = dateStarted;
        this.dateWillEnds = dateWillEnds;
        this.reason = reason;
        this.temporary = temporary;
        this.dateReported = dateReported;
    }

    @JsonProperty
    public Date getDateStarted() {
        return dateStarted;
    }

    @JsonProperty
    public Date getDateWillEnds() {
        return dateWillEnds;
    }

    @JsonProperty
    public String getReason() {
        return reason;
    }

    /**
     * Dropped from the output when null, as is dateReported, so a null value yields no key at all.
     * A null dateWillEnds, by contrast, is still written out as null.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty
    public Boolean isTemporary() {
        return temporary;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty
    public Date getDateReported() {
        return dateReported;
    }

}
