/*
 * Event pairing a string label with a millisecond timestamp; both are set by the constructor and
 * only read afterwards through getters.
 */
package com.torsano.event;

public class TimedEvent {
    private String label;
    private long timestampMs;

    public TimedEvent(String label, long timestampMs) {
        this.label = label;
        this.timestampMs = timestampMs;
    }

    public String getLabel() {
        return label;
    }

    public long getTimestampMs() {
        return timestampMs;
    }
}
