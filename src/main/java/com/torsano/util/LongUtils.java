/*
 * Compares two longs as -1, 0 or 1, with no subtraction overflow.
 */
package com.torsano.util;

public final class LongUtils {

    public static int compare(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

}
