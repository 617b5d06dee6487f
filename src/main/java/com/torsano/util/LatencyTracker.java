/*
 * Holds one start time and a lap counter, both guarded by the instance lock. start resets both,
 * and each lap reports the total time since start, not the time since the previous lap.
 */
package com.torsano.util;

import android.os.SystemClock;

/**
 * Measures the time from start() to each recordLap() (for ChatFragment: from the match request to
 * the chat) and logs it.
 */
public class LatencyTracker {

    private static final String TAG = "LATENCY";

    /**
     * -1 marks "not started"; uptimeMillis never returns a negative value.
     */
    private long startTime = -1L;
    private int laps = 0;

    public synchronized void start() {
        startTime = SystemClock.uptimeMillis();
        laps = 0;
    }

    /**
     * Logs the milliseconds since start(); does nothing if start() was never called.
     */
    public synchronized void recordLap() {
        if (startTime < 0) {
            return;
        }
        laps++;
        Logger.logVerbose(TAG, "lap " + laps + ": " + (SystemClock.uptimeMillis() - startTime) + " ms");
    }
}
