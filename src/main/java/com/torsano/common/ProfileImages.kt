/*
 * Picks a placeholder profile image from a gender string and a placeholder type.
 */
package com.torsano.common

import android.text.TextUtils
import java.util.Locale

object ProfileImages {

    @JvmStatic
    fun getProfileImageResource(gender: String, emptyProfileImageType: EmptyProfileImageType = EmptyProfileImageType.NORMAL): Int {
        // An empty gender counts as male. Otherwise only the first letter decides, so "F",
        // "female" and "f" all give the female image and anything else gives the male one.
        val normalizedGender = if (TextUtils.isEmpty(gender)) "m" else gender.lowercase(Locale.getDefault())
        return when {
            normalizedGender.startsWith("f") -> emptyProfileImageType.femaleImage
            else -> emptyProfileImageType.maleImage
        }
    }
}
