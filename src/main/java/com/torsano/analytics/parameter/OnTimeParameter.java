/*
 * Analytics parameter named on_time that holds a start time in milliseconds and reports the time
 * elapsed since then.
 */
package com.torsano.analytics.parameter;

import com.torsano.analytics.AnalyticsParameter;

public final class OnTimeParameter implements AnalyticsParameter {

    private final long value;

    public OnTimeParameter(final long value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "on_time";
    }

    @Override
    public String getValue() {
        return String.valueOf(elapsedTime());
    }

    private final long elapsedTime() {
        // Computed again on each call; a start of 0 gives 0, and a start 1500 ms ago gives 1500.
        return value == 0 ? 0 : System.currentTimeMillis() - value;
    }
}
