/*
 * Provides two static GL utilities: one turns a pending GL error into a logged, thrown exception,
 * and the other packs a short array into a direct buffer that GL calls can read.
 */
package com.torsano.video;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class GlHelper {

    /**
     * Checks for a GL error, logs the current buffer bindings and throws if one is found.
     */
    public static void checkGlError(String description) {
        // glGetError reports and clears one error flag; the current array and vertex-attribute
        // buffer bindings are logged alongside it before throwing.
        int errorCode = GLES20.glGetError();
        if (errorCode != GLES20.GL_NO_ERROR) {
            String errorString = description + ": glError 0x" + Integer.toHexString(errorCode);
            int[] buffer = new int[2];
            GLES20.glGetIntegerv(GLES20.GL_ARRAY_BUFFER_BINDING, buffer, 0);
            GLES20.glGetIntegerv(GLES20.GL_VERTEX_ATTRIB_ARRAY_BUFFER_BINDING, buffer, 1);
            Log.e("GLHelper", errorString);
            Log.e("GLHelper", "Current bound array buffer: " + buffer[0]);
            Log.e("GLHelper", "Current bound vertex attrib: " + buffer[1]);
            throw new RuntimeException(description);
        }
    }

    /**
     * Creates a ShortBuffer containing the given short array.
     */
    public static ShortBuffer createShortBuffer(short[] data) {
        // Allocates two bytes per short. Native byte order and rewinding to position 0 let GL read
        // the whole array from its start.
        return (ShortBuffer) ByteBuffer.allocateDirect(data.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer()
                .put(data)
                .position(0);
    }
}
