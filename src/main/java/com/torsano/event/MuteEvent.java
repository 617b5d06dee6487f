/*
 * Event exposing a public final muted flag, set once by the constructor.
 */
package com.torsano.event;

public class MuteEvent {

    public final boolean muted;

    public MuteEvent(boolean muted) {
        this.muted = muted;
    }
}
