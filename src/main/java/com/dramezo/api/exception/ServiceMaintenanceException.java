/*
 * Checked exception for the service-in-maintenance error code, carrying a maintenance start, an
 * expected end and a reason. With every Jackson auto-detection off, exactly these three annotated
 * getters are serialized, each one even when null. The annotated constructor restores them by
 * name.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_SERVICE_IN_MAINTENANCE)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class ServiceMaintenanceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Two reason values, one temporary and one scheduled. The constructor takes reason as given
     * and does not tie it to the dates.
     */
    public static final String REASON_TEMPORARY_MAINTENANCE = "TEMPORARY_MAINTENANCE";

    public static final String REASON_SCHEDULED_MAINTENANCE = "SCHEDULED_MAINTENANCE";

    private final Date dateStarted;
    private final Date dateWillEnd;

    private final String reason;

    @JsonCreator
    public ServiceMaintenanceException(@JsonProperty("dateStarted") Date dateStarted, @JsonProperty("dateWillEnd") Date dateWillEnd,
            @JsonProperty("reason") String reason) {
        this.dateStarted = dateStarted;
        this.dateWillEnd = dateWillEnd;
        this.reason = reason;
    }

    @JsonProperty
    public Date getDateStarted() {
        return dateStarted;
    }

    @JsonProperty
    public Date getDateWillEnd() {
        return dateWillEnd;
    }

    @JsonProperty
    public String getReason() {
        return reason;
    }

}
