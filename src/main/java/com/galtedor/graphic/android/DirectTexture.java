/*
 * Wraps a native texture that GL can bind and the CPU can lock, reading or writing its pixels
 * through a ByteBuffer. Callers first ask isSupported, which checks the OS version, the GL
 * renderer name, GL and EGL extensions, and finally creates and destroys a trial native texture;
 * the answer is kept in static fields. create builds an instance only when that last stored answer
 * is true. Each instance owns one native handle, which lock and getName use and destroy frees;
 * after that the handle is zero and every call only logs.
 */
package com.galtedor.graphic.android;

import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * A GL texture whose pixels can also be locked for CPU access.
 */
public class DirectTexture {
    /**
     * Last support answer, null until isSupported has run; create reads it without looking at the
     * cached size or format.
     */
    private static Boolean sSupported = null;
    /**
     * With the next two fields, holds the arguments that produced sSupported; only one set is
     * remembered.
     */
    private static int sCachedWidth = 0;
    private static int sCachedHeight = 0;
    private static int sCachedFormat = 0;

    private static String TAG = DirectTexture.class.getSimpleName();
    /**
     * Zero means the native texture was never made or has been destroyed.
     */
    private long nativeHandle;

    static {
        // The native methods below need the library, so it is loaded when the class is first
        // initialized.
        NativeLoader.load();
    }

    private DirectTexture(int width, int height, int format, long flags, boolean isDedicated) {
        // The caller's flags are masked with a fixed constant before reaching native code; a zero
        // handle becomes an exception, so a constructed instance always starts with a live handle.
        long resultHandle = nativeCreateTexture(width, height, format, flags & 0x11fffL, isDedicated);
        if(resultHandle == 0) {
            throw new IllegalArgumentException("failed to create native DirectTexture!");
        }

        this.nativeHandle = resultHandle;

        switch(format) {
            default:
                return;
        }
    }

    /**
     * Checks whether DirectTexture can be used for the given size and format.
     * The result is cached and reused as long as the same arguments are passed.
     */
    public static boolean isSupported(int width, int height, int format) {
        // A repeat call with the same three arguments returns the stored answer; any change, e.g.
        // 640x480 then 1280x720, reruns the full check and replaces the cache.
        if(sSupported != null
                && sCachedWidth == width
                && sCachedHeight == height
                && sCachedFormat == format) {
            return sSupported;
        }

        sCachedWidth = width;
        sCachedHeight = height;
        sCachedFormat = format;

        sSupported = checkSupport(width, height, format);
        return sSupported;
    }

    private static boolean checkSupport(int width, int height, int format) {
        // Every version newer than M is rejected before any GL query.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Log.e(TAG, "isSupported() unable to use in Android " + Build.VERSION.SDK_INT);
            return false;
        }

        // glGetString answers for the GL context current on the calling thread.
        String glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        String glExtensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);

        EGL10 egl10 = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();

        javax.microedition.khronos.egl.EGLDisplay display = egl10.eglGetDisplay(javax.microedition.khronos.egl.EGL10.EGL_DEFAULT_DISPLAY);

        String eglExtensions = egl10.eglQueryString(display, EGL10.EGL_EXTENSIONS);

        Log.d(TAG, "GL_RENDERER = " + glRenderer);
        Log.d(TAG, "GL_EXTENSIONS = " + glExtensions);
        Log.d(TAG, "EGL_EXTENSIONS = " + eglExtensions);

        // Renderers starting with any of these four prefixes are refused whatever extensions they
        // report.
        if(glRenderer.startsWith("NVIDIA")
                || glRenderer.startsWith("VideoCore IV HW")
                || glRenderer.startsWith("Immersion.16")
                || glRenderer.startsWith("Android Emulator")) {
            Log.w(TAG, "Buffer is not available. GLES driver blacklisted");
            return false;
        }

        if(!glExtensions.contains("OES_EGL_image")) {
            Log.w(TAG, "DirectTexture is not available. OES_EGL_image is not supported");
            return false;
        }

        if(!eglExtensions.contains("EGL_KHR_image_base")) {
            Log.w(TAG, "DirectTexture is not available. EGL_KHR_image_base is not supported");
            return false;
        }

        // Final probe: a throwaway texture with a fixed flag value; success shows the native path
        // works for exactly these dimensions and format, and the handle is freed right away.
        long handle = nativeCreateTexture(width, height, format, 307L, false);
        if(handle == 0) {
            Log.w(TAG, "DirectTexture is not available. failed to create native DirectTexture");
            return false;
        }
        nativeDestroyTexture(handle);

        return true;
    }

    /**
     * Creates a DirectTexture. Call {@link #isSupported(int, int, int)} first;
     * returns null if support has not been confirmed.
     */
    public static DirectTexture create(int width, int height, int format, long lockingFlag, boolean isDedicated) {
        // Only the stored flag is checked, so a true answer for one size also lets through a
        // different size passed here.
        if(sSupported != null && sSupported) {
            return new DirectTexture(width, height, format, lockingFlag, isDedicated);
        } else {
            Log.e(TAG, "Please check your device supports DirectTexture first!");
            return null;
        }
    }

    public boolean lock(ByteBuffer buffer) {
        // Uses a fixed default flag value.
        return lock(51L, buffer);
    }

    public boolean lock(
            long lockingFlag,
            ByteBuffer buffer) {
        if(nativeHandle == 0) {
            Log.e(TAG, "lock() Texture is already released");
            return false;
        }

        // The same mask as at creation is applied to the flags.
        return nativeLock(nativeHandle, lockingFlag & 0x11fffL, buffer);
    }

    public int getName() {
        if(nativeHandle == 0) {
            Log.e(TAG, "getName() Texture is already released");
            return 0;
        }

        return nativeGetName(nativeHandle);
    }

    /**
     * A second call only logs; the zeroed handle makes later lock and getName calls return early
     * instead of reaching native code with a freed handle.
     */
    public void destroy() {
        if(nativeHandle == 0) {
            Log.e(TAG, "destoryTexture() Texture is already released");
            return;
        }

        nativeDestroyTexture(nativeHandle);
        nativeHandle = 0;
    }

    private native boolean nativeLock(long address,
                                      long lockingFlag,
                                      ByteBuffer buffer);

    private static native long nativeCreateTexture(
            int width, int height, int format,
            long lockingFlag,
            boolean isDedicated);

    private native int nativeGetName(long handle);
    private static native void nativeDestroyTexture(long handle);
}
