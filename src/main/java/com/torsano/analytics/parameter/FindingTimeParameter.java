/*
 * Analytics parameter named finding_time whose value is the long given at construction in decimal
 * form, e.g. 800 becomes "800".
 */
package com.torsano.analytics.parameter;

import com.torsano.analytics.AnalyticsParameter;

public final class FindingTimeParameter implements AnalyticsParameter {

    private final long value;

    public FindingTimeParameter(final long value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "finding_time";
    }

    @Override
    public String getValue() {
        return String.valueOf(value);
    }
}
