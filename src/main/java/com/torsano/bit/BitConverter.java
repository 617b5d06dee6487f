package com.torsano.bit;

public class BitConverter {

    /**
     * 0 은 0, 존재하는 값은 1로 변경
     *
     * @param value param
     * @return value가 0이면 0을 반환, 그 외에는 전부 1 return
     */
    public static int intToBit(int value) {
        return value == 0 ? 0 : 1;
    }

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Only exactly 1 is true; 2 or -1 give false, so pass other values through intToBit first.
     */
    public static boolean intToBool(int value) {
        return (1 == value);
    }
}
