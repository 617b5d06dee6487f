/*
 * Maps attraction type names to enum constants, each of which carries the string resource for its
 * label.
 */
package com.torsano.ui.friend

import com.torsano.android.R

enum class AttractionType(val typeName: String,
                          val labelResId: Int) {

    PROFILE_VIEW("PROFILE_VIEW", R.string.phrase_visit_profile),
    RATING_AFTER_MATCH("RATING_AFTER_MATCH", R.string.phrase_sent_good);

    companion object {

        // Unknown names fall back to PROFILE_VIEW
        @JvmStatic
        fun parse(name: String): AttractionType {
            // Matching is exact and case-sensitive, so "profile_view" matches neither constant and
            // returns PROFILE_VIEW.
            when {
                name == PROFILE_VIEW.typeName -> return PROFILE_VIEW
                name == RATING_AFTER_MATCH.typeName -> return RATING_AFTER_MATCH
            }

            return PROFILE_VIEW
        }

    }

}
