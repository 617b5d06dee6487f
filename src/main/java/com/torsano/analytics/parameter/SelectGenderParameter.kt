/*
 * Reports a chosen Gender under "select_gender", using that gender's optionValue as the parameter
 * value.
 */
package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter
import com.torsano.ui.Gender

class SelectGenderParameter(private val gender: Gender): AnalyticsParameter {
    override fun getName(): String = "select_gender"
    override fun getValue(): String = gender.optionValue
}
