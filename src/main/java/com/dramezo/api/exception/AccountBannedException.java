/*
 * Checked exception carrying the account-banned error code, a reason and the date the ban started.
 * It is serialized as exactly those two properties, because every Jackson auto-detection setting
 * is NONE and only the annotated getters count.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_ACCOUNT_BANNED)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class AccountBannedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Suggested reason value only; the constructor stores whatever string it gets, null included.
     */
    public static final String REASON_DEFAULT_BANNED_REASON = "default_banned_reason";

    private final String reason;

    private final Date dateStarted;

    @JsonCreator
    public AccountBannedException(@JsonProperty("reason") String reason, @JsonProperty("dateStarted") Date dateStarted) {
        this.reason = reason;
        this.dateStarted = dateStarted;
    }

    @JsonProperty
    public String getReason() {
        return reason;
    }

    @JsonProperty
    public Date getDateStarted() {
        return dateStarted;
    }

}
