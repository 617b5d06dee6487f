/*
 * Wraps any caller-supplied string, unchecked, as the value of the "match_gender" parameter.
 */
package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter

class MatchGenderParameter(private val value: String): AnalyticsParameter {
    override fun getName(): String = "match_gender"
    override fun getValue(): String = value
}
