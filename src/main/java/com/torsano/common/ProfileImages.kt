package com.torsano.common

import android.text.TextUtils

object ProfileImages {

    @JvmStatic
    fun getProfileImageResource(gender: String, emptyProfileImageType: EmptyProfileImageType = EmptyProfileImageType.NORMAL): Int {
        // Empty gender counts as male; any value starting with "f" or "F" gets the female image.
        val normalizedGender = if (TextUtils.isEmpty(gender)) "m" else gender.toLowerCase()
        return when {
            normalizedGender.startsWith("f") -> emptyProfileImageType.femaleImage
            else -> emptyProfileImageType.maleImage
        }
    }
}
