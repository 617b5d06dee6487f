/*
 * Lists the gender filter options, each with a string option value and a drawable resource where 0
 * means none. fromOptionValue maps a string back to its constant and returns null for null or
 * unknown input.
 */
package com.torsano.ui

import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import com.torsano.AzarApplication
import com.torsano.android.R

enum class Gender(val optionValue: String, private val drawableRes: Int) {
    BOTH("BOTH", 0),
    MALE("MALE", R.drawable.ico_filter_guys),
    FEMALE("FEMALE", R.drawable.ico_filter_girl);

    companion object Lookup {
        @JvmStatic
        fun fromOptionValue(value: String?): Gender? {
            if (value != null) {
                for (gender in values()) {
                    if (gender.optionValue == value) {
                        return gender
                    }
                }
            }
            return null
        }
    }

    fun hasDrawable(): Boolean = drawableRes != 0

    /**
     * Loads through the application's resources, so callers need no Context.
     */
    fun getDrawable(): Drawable? = when (drawableRes) {
        0 -> null
        else -> ResourcesCompat.getDrawable(AzarApplication.getInstance().resources, drawableRes, null)
    }
}
