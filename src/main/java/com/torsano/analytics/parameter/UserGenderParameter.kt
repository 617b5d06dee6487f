/*
 * Wraps a caller-supplied string unchanged as the value of the "user_gender" parameter.
 */
package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter

class UserGenderParameter(private val value: String): AnalyticsParameter{
    override fun getName(): String = "user_gender"
    override fun getValue(): String = value
}
