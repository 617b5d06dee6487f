/*
 * Checked exception for the account-suspended error code, carrying when the suspension began and
 * will end, a reason, an optional temporary flag and an optional report date. Jackson builds it
 * through the five-argument constructor, whose parameter order differs from the field order.
 * Because all auto-detection is off, only the annotated getters are written back.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_ACCOUNT_SUSPENDED)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class AccountSuspendedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Reason values offered to callers; nothing here restricts reason to them.
     */
    public static final String REASON_DEFAULT_SUSPENDED_REASON = "default_suspended_reason";
    public static final String REASON_VISUAL_ABUSE = "VISUAL_ABUSE";
    public static final String REASON_VERBAL_ABUSE = "VERBAL_ABUSE";
    public static final String REASON_TOPLESS_ABUSE = "TOPLESS_ABUSE";

    private final String reason;
    private final Date dateStated;
    private final Date dateWillEnds;
    private final Boolean temporary;
    private final Date dateReported;

    /**
     * Parameters bind by JSON name, not by position, so reordering them only affects Java callers.
     * Missing properties arrive as null.
     */
    @JsonCreator
    public AccountSuspendedException(@JsonProperty("dateStated") Date dateStated, @JsonProperty("dateWillEnds") Date dateWillEnds,
            @JsonProperty("reason") String reason, @JsonProperty("temporary") Boolean temporary, @JsonProperty("dateReported") Date dateReported) {
        this.dateStated = dateStated;
        this.dateWillEnds = dateWillEnds;
        this.reason = reason;
        this.temporary = temporary;
        this.dateReported = dateReported;
    }

    @JsonProperty
    public Date getDateStated() {
        return dateStated;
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
     * Left out of the output when null, as is dateReported. By contrast, dateStated, dateWillEnds
     * and reason are written even when they are null.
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
