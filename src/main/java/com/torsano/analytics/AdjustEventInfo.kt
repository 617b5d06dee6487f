/*
 * Pairs three tracked events, each with the string held in token.
 */
package com.torsano.analytics

enum class AdjustEventInfo(
        val token: String
) {
    SIGN_UP("ADJUST_SIGN_UP_TOKEN"),
    MATCH_TRIAL("ADJUST_MATCH_TRIAL_TOKEN"),
    PURCHASE("ADJUST_PURCHASE_TOKEN"),
}
