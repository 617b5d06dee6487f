/*
 * Fixed set of "context" parameter values; every constant reports that same name and its own
 * lowercase string as the value.
 */
package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter

enum class DailyGemBoxPopupContext(private val value: String): AnalyticsParameter {
    PUSH("push"),
    STORE_BUTTON("store_button"),
    GENERAL("general"),
    ;
    override fun getName(): String = "context"
    override fun getValue(): String = value

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Push", an empty string or any other unlisted
         * text yields GENERAL.
         */
        fun fromValue(param: String): DailyGemBoxPopupContext {
            return when(param) {
                PUSH.value -> PUSH
                STORE_BUTTON.value -> STORE_BUTTON
                GENERAL.value -> GENERAL
                else -> GENERAL
            }
        }
    }
}
