/*
 * Fixed set of values for the "result" parameter; every constant shares that name and reports its
 * own string.
 */
package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter

enum class MatchEvaluationResult(private val value: String): AnalyticsParameter {
    GOOD("good"),
    BAD("bad"),
    NEXT_MATCH("next_match"),
    EXIT("exit"),
    ;
    override fun getName(): String = "result"
    override fun getValue(): String = value
}
