/*
 * True only for a non-null Integer; a Long or Short holding the same number gives false.
 */
package com.torsano.util;

public class IntegerUtils {

    public static boolean isInteger(Object value) {
        return value != null && value instanceof Integer;
    }
}
