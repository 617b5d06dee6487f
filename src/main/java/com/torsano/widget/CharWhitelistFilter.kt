/*
 * Input filter that drops every character found in chars. It returns null, so the edit is kept as
 * typed, when none of them occurs.
 */
package com.torsano.widget

import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned

class CharWhitelistFilter(private val chars: String) : InputFilter {

    override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int): CharSequence? {
        var filtered: SpannableStringBuilder? = null
        for (i in start..end - 1) {
            val char = source[i]
            if (chars.contains(char)) {
                if (filtered == null) {
                    // Copies the prefix before the first match along with its spans, and does not
                    // append the match itself. For example, chars "x" and source "axb" give "ab".
                    filtered = SpannableStringBuilder(source, start, i)
                }
            } else {
                filtered?.append(char)
            }
        }
        return filtered
    }
}
