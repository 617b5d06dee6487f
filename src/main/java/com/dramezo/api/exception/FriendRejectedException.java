/*
 * Checked exception for the friend-rejected error code with a single reason property. It is
 * serialized only through the annotated getter and rebuilt by Jackson through the annotated
 * constructor.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_FRIEND_REJECTED)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class FriendRejectedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Known reason values: one for a request already accepted and one for a server-side failure.
     * The constructor does not enforce them.
     */
    public static final String REASON_ALREADY_ACCEPTED = "ALREADY_ACCEPTED";

    public static final String REASON_SERVER_ERROR = "SERVER_ERROR";

    private final String reason;

    @JsonCreator
    public FriendRejectedException(@JsonProperty("reason") String reason) {
        this.reason = reason;
    }

    @JsonProperty
    public String getReason() {
        return reason;
    }

}
