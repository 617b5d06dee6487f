/*
 * Values for the "select_report" parameter, plus a mapping from upper-case abuse codes onto them.
 */
package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter

enum class SelectReport(private val value: String): AnalyticsParameter {
    VISUAL("visual"),
    VERBAL("verbal"),
    ;
    override fun getName(): String = "select_report"
    override fun getValue(): String = value

    companion object {
        /**
         * Only the two exact codes map; any other input, including lowercase "verbal", returns
         * null instead of a default.
         */
        @JvmStatic
        fun parse(s: String): SelectReport? = when(s) {
            "VERBAL_ABUSE" -> VERBAL
            "VISUAL_ABUSE" -> VISUAL
            else -> null
        }
    }
}
