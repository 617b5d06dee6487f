/*
 * Input filter that keeps only the characters found in chars. It returns null, so the edit is
 * accepted as typed, when no character needs removing.
 */
package com.torsano.widget

import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned

class CharBlacklistFilter(private val chars: String) : InputFilter {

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
                filtered?.append(char)
            } else if (filtered == null) {
                // The builder starts with the spanned prefix before the first rejected character,
                // which is skipped. For example, chars "ab" and source "axb" give "ab".
                filtered = SpannableStringBuilder(source, start, i)
            }
        }
        return filtered
    }
}
