/*
 * Tests whether one string's characters appear in another in the same order, not necessarily
 * adjacent, using an optional character comparator such as the case-insensitive one defined here.
 */
package com.torsano.util;

import java.util.Comparator;

/**
 * Perform matching based on subsequence.
 */
public final class SubsequenceMatcher {

    /**
     * Lower-cases both characters before comparing, so 'A' and 'a' compare equal.
     */
    public static final Comparator<Character> caseInsensitiveOrder = new Comparator<Character>() {

        public int compare(Character o1, Character o2) {
            return compareIgnoreCase(o1, o2);
        }

        public int compareIgnoreCase(Character o1, Character o2) {
            char c1 = Character.toLowerCase(o1);
            char c2 = Character.toLowerCase(o2);
            return c1 > c2 ? 1 : (c1 < c2 ? -1 : 0);
        }

    };

    private static int compareChars(char o1, char o2, Comparator<Character> order) {
        // A null order compares raw char values.
        if (order == null) {
            return o1 > o2 ? 1 : (o1 < o2 ? -1 : 0);
        }

        final Character c1 = o1;
        final Character c2 = o2;
        return order.compare(c1, c2);
    }

    public static boolean containsSubsequence(String string, String subseq,
            Comparator<Character> charOrder) {
        final int subLen = subseq.length();
        final int originLen = string.length();
        int offsetFrom = 0;

        // offsetFrom only moves forward, so each character of string matches at most one character
        // of subseq and their order is kept; taking the earliest match is enough. For example,
        // 'ac' is found in 'abc' but 'ca' is not, and an empty subseq returns true.
        for (int offsetSub = 0; offsetSub < subLen; offsetSub++) {
            final char charSub = subseq.charAt(offsetSub);

            boolean matchFound = false;
            for (;offsetFrom < originLen;) {
                final char charFrom = string.charAt(offsetFrom++);
                if (compareChars(charFrom, charSub, charOrder) == 0) {
                    matchFound = true;
                    break;
                }
                // otherwise, continue the loop
            }

            if (!matchFound) {
                return false;
            }
            // otherwise, continue the loop
        }

        // Found a sequence!
        return true;
    }
}
