// Stand-in for the WebRTC Android SDK (org.webrtc; not served by Maven Central): only the members the app calls. No media.
package org.webrtc;

import java.nio.ByteBuffer;

public class VideoRenderer {
    public static class I420Frame {
        public final int width;
        public final int height;
        public final int[] yuvStrides;
        public ByteBuffer[] yuvPlanes;
        public final boolean yuvFrame;
        public final float[] samplingMatrix;
        public int textureId;
        public int rotationDegree;

        /** A YUV frame: three planes with their strides. */
        public I420Frame(int width, int height, int rotationDegree, int[] yuvStrides, ByteBuffer[] yuvPlanes) {
            this.width = width;
            this.height = height;
            this.yuvStrides = yuvStrides;
            this.yuvPlanes = yuvPlanes;
            this.yuvFrame = true;
            this.rotationDegree = rotationDegree;
            // Flips the frame vertically, as WebRTC's YUV frames are read top-down.
            this.samplingMatrix = new float[] {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
            if (rotationDegree % 90 != 0) {
                throw new IllegalArgumentException("Rotation degree not multiple of 90: " + rotationDegree);
            }
        }

        /** A texture frame: an OES texture and its sampling matrix. */
        public I420Frame(int width, int height, int rotationDegree, int textureId, float[] samplingMatrix) {
            this.width = width;
            this.height = height;
            this.yuvStrides = null;
            this.yuvPlanes = null;
            this.samplingMatrix = samplingMatrix;
            this.textureId = textureId;
            this.yuvFrame = false;
            this.rotationDegree = rotationDegree;
            if (rotationDegree % 90 != 0) {
                throw new IllegalArgumentException("Rotation degree not multiple of 90: " + rotationDegree);
            }
        }

        public int rotatedWidth() {
            return (rotationDegree % 180 == 0) ? width : height;
        }

        public int rotatedHeight() {
            return (rotationDegree % 180 == 0) ? height : width;
        }

        @Override
        public String toString() {
            return width + "x" + height + ":" + yuvStrides + ":" + rotationDegree;
        }
    }

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    /** Gives a frame back once a renderer is done with it; frames held in Java need no release here. */
    public static void renderFrameDone(I420Frame frame) {
    }

    final Callbacks callbacks;
    private boolean disposed;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void dispose() {
        // This stub only sets a flag, whereas WebRTC's dispose also frees the native renderer that
        // wraps the callbacks.
        disposed = true;
    }

    boolean isDisposed() {
        return disposed;
    }
}
