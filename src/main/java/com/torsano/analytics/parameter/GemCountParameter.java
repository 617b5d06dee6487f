/*
 * Analytics parameter named gem_cnt carrying the count given at construction as a decimal string,
 * e.g. 12 as "12".
 */
package com.torsano.analytics.parameter;

import com.torsano.analytics.AnalyticsParameter;

public final class GemCountParameter implements AnalyticsParameter {

    private final long value;

    public GemCountParameter(final long value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "gem_cnt";
    }

    @Override
    public String getValue() {
        return String.valueOf(value);
    }

}
