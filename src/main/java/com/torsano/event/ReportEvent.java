/*
 * Event pairing a report reason with an anonymous flag; both are final, set together by the
 * constructor and read through their getters.
 */
package com.torsano.event;

public class ReportEvent {

    private final String reason;
    private final boolean anonymous;

    public ReportEvent(String reason, boolean anonymous) {
        this.reason = reason;
        this.anonymous = anonymous;
    }

    public String getReason() {
        return reason;
    }

    public boolean getAnonymous() {
        return anonymous;
    }
}
