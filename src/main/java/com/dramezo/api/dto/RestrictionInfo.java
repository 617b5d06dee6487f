/*
 * Immutable description of a restriction, built by Jackson from seven JSON keys through the
 * annotated constructor. Alongside it sit public string constants grouped by the prefixes
 * RESTRICTION_, REASON_ and TYPE_. Nothing in this class compares fields against them, so callers
 * must use equals themselves. The getters return the stored references.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class RestrictionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String RESTRICTION_MATCH = "MATCH";

    public static final String REASON_VERBAL_ABUSE = "VERBAL_ABUSE";
    public static final String REASON_VISUAL_ABUSE = "VISUAL_ABUSE";
    public static final String REASON_TOPLESS_ABUSE = "TOPLESS_ABUSE";
    /**
     * Unlike the upper-case constants above, this value is lower-case. A case-sensitive equals
     * against an upper-case form will not match it.
     */
    public static final String REASON_DEFAULT_RESTRICTION_REASON = "default_restriction_reason";

    public static final String TYPE_ACCOUNT_SUSPENDED = "ACCOUNT_SUSPENDED";
    public static final String TYPE_DEVICE_BLOCKED = "DEVICE_BLOCKED";

    /**
     * temporary is a primitive, so an absent key gives false. The three Date fields and the
     * restrictions list stay null when missing, and they are stored without copying.
     */
    @JsonCreator
    public RestrictionInfo(
            @JsonProperty("type") String type,
            @JsonProperty("startDate") Date startDate,
            @JsonProperty("endDate") Date endDate,
            @JsonProperty("reason") String reason,
            @JsonProperty("temporary") boolean temporary,
            @JsonProperty("reportedDate") Date reportedDate,
            @JsonProperty("restrictions") List<String> restrictions) {
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.reason = reason;
        this.temporary = temporary;
        this.reportedDate = reportedDate;
        this.restrictions = restrictions;
    }

    private final String type;
    private final Date startDate;
    private final Date endDate;
    private final String reason;
    private final boolean temporary;
    private final Date reportedDate;
    /**
     * The list is returned by reference from getRestrictions, so changes made through it are
     * visible on this object.
     */
    private final List<String> restrictions;

    public List<String> getRestrictions() {
        return restrictions;
    }

    public Date getReportedDate() {
        return reportedDate;
    }

    /**
     * The get prefix, rather than is, still makes Jackson expose this as the property temporary,
     * because get works for any return type.
     */
    public boolean getTemporary() {
        return temporary;
    }

    public String getReason() {
        return reason;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getType() {
        return type;
    }
}
