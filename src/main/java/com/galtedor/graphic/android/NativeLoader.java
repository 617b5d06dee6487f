/*
 * Loads the native library at most once; the flag is checked and set under the class lock.
 */
package com.galtedor.graphic.android;

public class NativeLoader {
    private static boolean loaded = false;

    public static synchronized void load() {
        if(!loaded) {
            System.loadLibrary("android-direct-texture");
            loaded = true;
        }
    }
}
