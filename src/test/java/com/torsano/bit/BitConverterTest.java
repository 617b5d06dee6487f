/*
 * Pins down BitConverter's conversions: intToBit maps every nonzero value, negatives included, to
 * 1, while intToBool treats only exactly 1 as true.
 */
package com.torsano.bit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitConverterTest {
    @Test
    public void anyNonZeroBecomesOne() {
        assertEquals(0, BitConverter.intToBit(0));
        assertEquals(1, BitConverter.intToBit(-7));
        assertEquals(1, BitConverter.intToBit(42));
    }

    @Test
    public void onlyExactlyOneIsTrue() {
        assertTrue(BitConverter.intToBool(1));
        // 2 and -1 are nonzero and still false, so intToBool is not the mirror image of intToBit.
        assertFalse(BitConverter.intToBool(2));
        assertFalse(BitConverter.intToBool(-1));
        assertEquals(1, BitConverter.boolToInt(true));
        assertEquals(0, BitConverter.boolToInt(false));
    }
}
