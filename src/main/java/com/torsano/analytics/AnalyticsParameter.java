/*
 * Contract for an analytics parameter: a string name paired with a string value.
 */
package com.torsano.analytics;

public interface AnalyticsParameter {

    String getName();

    String getValue();
}
