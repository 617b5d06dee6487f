package com.torsano.util;

import android.text.TextUtils;

/**
 * Utility class that checks whether a string consists of a single valid code point.
 */
public class SingleCharacterUtils {

    public static boolean isSingleCharacter(final String text) {
        boolean singleCharacter = false;
        if (!TextUtils.isEmpty(text)) {
            final int codePoint = text.codePointAt(0);
            // True only when the first code point spans the whole string. A surrogate pair counts
            // as one character, while a base letter plus a combining mark does not.
            if (Character.charCount(codePoint) == text.length() &&
                    CharacterClassifier.isValidCodePoint(codePoint)) {
                singleCharacter = true;
            }
        }

        return singleCharacter;
    }
}
