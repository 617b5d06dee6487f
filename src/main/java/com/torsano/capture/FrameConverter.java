/*
 * Converts video frames into pixels Android can show: an I420 frame becomes an ARGB_8888 Bitmap,
 * and an NV21 buffer becomes RGB565 that is scaled and rotated to the requested size. Both methods
 * share static scratch buffers that grow on demand and never shrink, so each holds bufferLock for
 * the whole conversion.
 */
package com.torsano.capture;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.webrtc.VideoRenderer;
import org.webrtc.YuvUtils;

public class FrameConverter {

    /**
     * Guards the three shared scratch buffers, which both conversions overwrite.
     */
    private static final Object bufferLock = new Object();

    private static ByteBuffer argbBuffer = null;
    private static ByteBuffer scaledBuffer = null;
    private static ByteBuffer rotatedBuffer = null;

    /**
     * Returns null for a frame without YUV planes or strides. Scratch buffers are sized at 4 bytes
     * per pixel, so a 640x480 frame needs 1,228,800 bytes.
     */
    public static Bitmap toBitmap(VideoRenderer.I420Frame i420Frame) {
        Bitmap bitmap = null;
        if (i420Frame.yuvPlanes != null && i420Frame.yuvStrides != null) {
            int width = i420Frame.width;
            int height = i420Frame.height;

            int buffSize = 4 * width * height;

            // The bitmap takes the rotated size, so a 640x480 frame rotated by 90 gives a 480x640
            // bitmap.
            int outWidth = i420Frame.rotatedWidth();
            int outHeight = i420Frame.rotatedHeight();

            ByteBuffer byteBuffer;

            synchronized (bufferLock) {
                if (argbBuffer == null || argbBuffer.capacity() < buffSize) {
                    argbBuffer = ByteBuffer.allocateDirect(buffSize);
                }
                if (rotatedBuffer == null || rotatedBuffer.capacity() < buffSize) {
                    rotatedBuffer = ByteBuffer.allocateDirect(buffSize);
                }

                ((Buffer) argbBuffer).clear();
                ((Buffer) rotatedBuffer).clear();

                ByteBuffer y = i420Frame.yuvPlanes[0];
                ByteBuffer u = i420Frame.yuvPlanes[1];
                ByteBuffer v = i420Frame.yuvPlanes[2];

                YuvUtils.i420ToARGB(y, i420Frame.yuvStrides[0], u, i420Frame.yuvStrides[1], v, i420Frame.yuvStrides[2], argbBuffer, width, height);

                // Only 0, 90, 180 and 270 survive the switch; other values, including negative
                // ones, whose remainder stays negative, throw.
                int rotationDegrees = i420Frame.rotationDegree % 360;

                switch(rotationDegrees) {
                    case 0: {
                        byteBuffer = argbBuffer;
                        break;
                    }
                    case 90:
                    case 180:
                    case 270: {
                        YuvUtils.argbRotate(argbBuffer, rotatedBuffer, width, height, rotationDegrees);
                        byteBuffer = rotatedBuffer;
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("i420Frame.rotationDegree");
                    }
                }

                bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(byteBuffer);
            }
        }

        return bitmap;
    }

    /**
     * Expands the NV21 buffer to ARGB, scales it, rotates it, then packs it as RGB565 into the
     * caller's buffer at outWidth x outHeight.
     */
    public static void convertNv21ToRgb565(ByteBuffer nv21Buffer, int width, int height, ByteBuffer rgb565Buffer, int outWidth, int outHeight, int rotation) {
        synchronized (bufferLock) {
            if (argbBuffer == null || argbBuffer.capacity() < 4 * width * height) {
                argbBuffer = ByteBuffer.allocateDirect(4 * width * height);
            }
            if (scaledBuffer == null || scaledBuffer.capacity() < 4 * outWidth * outHeight) {
                scaledBuffer = ByteBuffer.allocateDirect(4 * outWidth * outHeight);
            }
            if (rotatedBuffer == null || rotatedBuffer.capacity() < 4 * outWidth * outHeight) {
                rotatedBuffer = ByteBuffer.allocateDirect(4 * outWidth * outHeight);
            }

            ((Buffer) argbBuffer).clear();
            ((Buffer) scaledBuffer).clear();
            ((Buffer) rotatedBuffer).clear();

            YuvUtils.nv21ToARGB(nv21Buffer, argbBuffer, width, height);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(argbBuffer);

            // Scale into the pre-rotation size so the rotated result matches outWidth x outHeight.
            int width_rotated = rotation % 180 != 0 ? outHeight : outWidth;
            int height_rotated = rotation % 180 != 0 ? outWidth : outHeight;

            // With rotation 90 and an output of 480x640, the frame is scaled to 640x480, and the
            // rotation then yields 480x640.
            YuvUtils.argbScale(argbBuffer, width, height, scaledBuffer, width_rotated, height_rotated, YuvUtils.FilterMode.Bilinear);
            YuvUtils.argbRotate(scaledBuffer, rotatedBuffer, width_rotated, height_rotated, rotation);
            YuvUtils.argbToRGB565(rotatedBuffer, rgb565Buffer, outWidth, outHeight);

        }
    }
}
