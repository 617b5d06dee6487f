/*
 * Holds one attribute id array and the index of its only entry, zero.
 */
package com.romainpiel.shimmer;

public final class a {

    public static final class a_2 {

        public static final int ShimmerView_reflectionColor = 0x00000000;

        public static final int[] ShimmerView = new int[]{
                2130968993
        };
    }

}
