/*
 * Forwards a read-pixels request with its rectangle, format, type and offset unchanged to native
 * code, loading the library first.
 */
package com.galtedor.graphic.android;

public class GLESHelper {
    static {
        NativeLoader.load();
    }

    public static void readPixelsPbo(int x, int y, int width, int height, int format, int type, int offset) {
        nativeGlReadPixelsPbo(x, y, width, height, format, type, offset);
    }

    private static native void nativeGlReadPixelsPbo(int x, int y, int width, int height, int format, int type, int offset);
}
