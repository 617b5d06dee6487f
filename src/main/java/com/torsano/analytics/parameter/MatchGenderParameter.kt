package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter

/**
 * The value is passed through unchecked, so any string is sent as-is.
 */
class MatchGenderParameter(override val value: String): AnalyticsParameter {
    override val key: String = "match_gender"
}
