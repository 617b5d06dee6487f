/*
 * Immutable pair of ints. Because the one-argument constructor passes detail 0, an event made with
 * detail 0 cannot be told apart from one made without a detail.
 */
package com.torsano.event;

/**
 * A connection or server problem to show to the user: errorCode is the message string resource and
 * detail the code shown with it (MainActivity hands both to EmergencyNotice.handleErrorCode).
 */
public class StatusEvent {

    private final int errorCode;
    private final int detail;

    public StatusEvent(int errorCode, int detail) {
        this.errorCode = errorCode;
        this.detail = detail;
    }

    /**
     * A message without a code; detail is 0.
     */
    public StatusEvent(int errorCode) {
        this(errorCode, 0);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getDetail() {
        return detail;
    }
}
