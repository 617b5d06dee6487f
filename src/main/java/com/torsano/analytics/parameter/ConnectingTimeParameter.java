/*
 * Analytics parameter named connecting_time whose value is the long given at construction in
 * decimal form, e.g. 2500 becomes "2500".
 */
package com.torsano.analytics.parameter;

import com.torsano.analytics.AnalyticsParameter;

public final class ConnectingTimeParameter implements AnalyticsParameter {

    private final long value;

    public ConnectingTimeParameter(final long value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "connecting_time";
    }

    @Override
    public String getValue() {
        return String.valueOf(value);
    }
}
