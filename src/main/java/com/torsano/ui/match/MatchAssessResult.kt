/*
 * Match ratings pairing the literal string sent in requests with a localized label. displayName
 * resolves the label from application resources on each read, so it follows the current locale.
 */
package com.torsano.ui.match

import android.support.annotation.StringRes
import com.torsano.AzarApplication
import com.torsano.android.R

enum class MatchAssessResult(val requestValue: String,
                             @StringRes private val displayNameId: Int) {
    GOOD(requestValue = "GOOD", displayNameId = R.string.match_assess_diplay_name_good),
    BAD(requestValue = "BAD", displayNameId = R.string.match_assess_diplay_name_bad);

    val displayName: String
        get() = AzarApplication.getInstance().getString(displayNameId)
}
