/*
 * Tests a single int code point with java.lang.Character queries. Because it takes a whole code
 * point, characters outside the BMP, such as most emoji, are tested as one value.
 */
package com.torsano.util;

/**
 * Decides which code points count as a character of their own (for example an emoji or a letter)
 * when a message consists of one character only.
 */
public final class CharacterClassifier {

    private CharacterClassifier() {
    }

    /**
     * True for an assigned code point that is visible on its own: not a control character, not
     * white space, not a lone surrogate, not a private-use code point and not a combining mark.
     */
    public static boolean isValidCodePoint(int codePoint) {
        if (!Character.isValidCodePoint(codePoint) || !Character.isDefined(codePoint)) {
            return false;
        }
        // Both checks are needed. A no-break space is a space char but not Java whitespace, so the
        // two together reject every kind of blank.
        if (Character.isISOControl(codePoint) || Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)) {
            return false;
        }
        // Examples: U+0041 'A' and U+1F600 pass. U+0301, a combining accent, fails as a
        // non-spacing mark, and U+200D fails as a format character.
        switch (Character.getType(codePoint)) {
            case Character.SURROGATE:
            case Character.PRIVATE_USE:
            case Character.UNASSIGNED:
            case Character.FORMAT:
            case Character.NON_SPACING_MARK:
            case Character.ENCLOSING_MARK:
            case Character.COMBINING_SPACING_MARK:
                return false;
            default:
                return true;
        }
    }
}
