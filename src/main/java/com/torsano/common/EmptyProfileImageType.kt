/*
 * Maps a numeric type code to a pair of placeholder drawables, one for male and one for female
 * profiles. ProfileImages picks one of the pair by gender.
 */
package com.torsano.common

import com.torsano.android.R

enum class EmptyProfileImageType(private val typeCode: Int, private val maleImageRes: Int, private val femaleImageRes: Int) {
    NORMAL(0, R.drawable.img_profile_none_02, R.drawable.img_profile_none_01),
    HISTORY(1, R.drawable.img_profile_none_history_guys, R.drawable.img_profile_none_history_girls);

    val maleImage: Int
        get() = maleImageRes
    val femaleImage: Int
        get() = femaleImageRes

    companion object {
        /**
         * Any code other than 0 or 1, including negative values, falls back to NORMAL, so this
         * never returns null.
         */
        fun fromCode(code: Int): EmptyProfileImageType = when(code) {
            EmptyProfileImageType.NORMAL.typeCode -> EmptyProfileImageType.NORMAL
            EmptyProfileImageType.HISTORY.typeCode -> EmptyProfileImageType.HISTORY
            else -> EmptyProfileImageType.NORMAL
        }
    }
}
