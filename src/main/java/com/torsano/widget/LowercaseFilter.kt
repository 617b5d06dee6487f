/*
 * Input filter that lowercases the uppercase characters of inserted text. It returns null, so the
 * edit stays as typed, when there are none.
 */
package com.torsano.widget

import android.text.InputFilter
import android.text.Spanned

class LowercaseFilter : InputFilter {
    override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int): CharSequence? {
        var filtered: StringBuilder? = null
        for (i in start..end - 1) {
            val char = source[i]
            if (char.isUpperCase()) {
                if (filtered == null) {
                    // Built at the first uppercase character and seeded with the untouched prefix
                    // before it. For example, "abC" becomes "abc".
                    filtered = StringBuilder()
                    filtered.append(source, start, i)
                }
                filtered.append(char.lowercaseChar())
            } else {
                filtered?.append(char)
            }
        }
        // Returning a String drops any spans of the source.
        return filtered?.toString()
    }
}
