package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter

enum class SelectReport(override val value: String): AnalyticsParameter {
    VISUAL("visual"),
    VERBAL("verbal"),
    ;
    override val key: String = "select_report"

    companion object {
        /**
         * Takes the upper-case report codes, not this enum's lower-case values. Any other string,
         * including "verbal", returns null.
         */
        @JvmStatic
        fun parse(s: String): SelectReport? = when(s) {
            "VERBAL_ABUSE" -> VERBAL
            "VISUAL_ABUSE" -> VISUAL
            else -> null
        }
    }
}
