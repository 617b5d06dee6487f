/*
 * Holds one captured ARGB frame with its key, channel count, size and rotation, and turns it
 * upright into a Bitmap on demand. The full constructor rewinds the pixel buffer, and toBitmap
 * refuses to run if that position has moved since. The key-only constructor leaves every image
 * field null, so such a result fails isValid and toBitmap returns null for it.
 */
package com.torsano.report;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.webrtc.YuvUtils;

class MatchResult {
    private final String key;
    private final Integer channels;
    private final ByteBuffer pixels;
    private final Integer width;
    private final Integer height;
    private final Integer rotation;

    MatchResult(String key, Integer channels, ByteBuffer pixels, Integer width, Integer height, Integer rotation) {
        this.key = key;
        this.channels = channels;
        this.pixels = pixels;
        // toBitmap returns null unless the position is still 0, so the buffer must start rewound
        // here.
        this.pixels.position(0);
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    MatchResult(String key) {
        this.key = key;
        this.channels = null;
        this.pixels = null;
        this.width = null;
        this.height = null;
        this.rotation = null;
    }

    boolean isValid() {
        return pixels != null && width != null && height != null && rotation != null && channels != null && key != null;
    }

    String getKey() {
        return key;
    }

    Bitmap toBitmap() {
        if (!isValid() || pixels.position() != 0) return null;

        // Row stride of the rotated image, not used below
        int rotatedStride = rotation != 90 && rotation != 270 ? width * channels : height * channels;

        ByteBuffer rotatedPixels =
                ByteBuffer.allocateDirect(width * height * channels);
        YuvUtils.argbRotate(
                pixels, rotatedPixels, width, height, rotation);
        rotatedPixels.position(0);

        // A quarter turn swaps the sides: a 640x480 frame at rotation 90 becomes a 480x640 bitmap.
        final boolean swapped = rotation == 90 || rotation == 270;
        final Bitmap result = Bitmap.createBitmap(swapped ? height : width, swapped ? width : height, Bitmap.Config.ARGB_8888);
        result.copyPixelsFromBuffer(rotatedPixels);
        return result;
    }
}
