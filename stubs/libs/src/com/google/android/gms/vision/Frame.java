// Stand-in for Google Play services Vision (not served by Maven Central): only the members the app calls; detects no faces.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
    private ByteBuffer imageData;
    private int width;
    private int height;
    private int format;
    private int rotation;
    private long timestampMillis;
    private int id;

    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            // Accepts any buffer and format unchecked; Play services rejects an unsupported format
            // or a buffer smaller than width times height.
            frame.imageData = data;
            frame.width = width;
            frame.height = height;
            frame.format = format;
            return this;
        }

        public Builder setRotation(int rotation) {
            frame.rotation = rotation;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            frame.timestampMillis = timestampMillis;
            return this;
        }

        public Builder setId(int id) {
            frame.id = id;
            return this;
        }

        public Frame build() {
            if (frame.imageData == null) {
                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            }
            return frame;
        }
    }
}
