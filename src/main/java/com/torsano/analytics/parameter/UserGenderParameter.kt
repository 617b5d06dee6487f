package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter

/**
 * The caller supplies the raw string, and nothing here maps or validates it.
 */
class UserGenderParameter(override val value: String): AnalyticsParameter{
    override val key: String = "user_gender"
}
