/*
 * Fixed set of values for the "match_stop" parameter; each constant returns its own lowercase
 * string as the value.
 */
package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter

enum class MatchStop(private val value: String): AnalyticsParameter {
    BUTTON("button"),
    BY_PEER("by_peer"),
    BY_SYSTEM("by_system"),
    REPORT("report"),
    ;
    override fun getName(): String = "match_stop"
    override fun getValue(): String = value
}
