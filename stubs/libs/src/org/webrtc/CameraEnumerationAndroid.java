// Stand-in for the WebRTC Android SDK (org.webrtc; not served by Maven Central): only the members the app calls. No media.
package org.webrtc;

import android.graphics.ImageFormat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraEnumerationAndroid {
    public static class CaptureFormat {
        public static class FramerateRange {
            public int min;
            public int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }

            @Override
            public boolean equals(Object other) {
                if (!(other instanceof FramerateRange)) {
                    return false;
                }
                FramerateRange range = (FramerateRange) other;
                return min == range.min && max == range.max;
            }

            @Override
            public int hashCode() {
                return 1 + 65537 * min + max;
            }

            @Override
            public String toString() {
                return "[" + (min / 1000.0f) + ":" + (max / 1000.0f) + "]";
            }
        }

        public final int width;
        public final int height;
        public final FramerateRange framerate;
        public final int imageFormat = ImageFormat.NV21;

        public CaptureFormat(int width, int height, FramerateRange framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }

        public int frameSize() {
            return frameSize(width, height, imageFormat);
        }

        public static int frameSize(int width, int height, int imageFormat) {
            if (imageFormat != ImageFormat.NV21) {
                throw new UnsupportedOperationException("Don't know how to calculate the frame size of non-NV21 image formats.");
            }
            return (width * height * ImageFormat.getBitsPerPixel(imageFormat)) / 8;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof CaptureFormat)) {
                return false;
            }
            CaptureFormat format = (CaptureFormat) other;
            return width == format.width && height == format.height && framerate.equals(format.framerate);
        }

        @Override
        public int hashCode() {
            return 1 + (width * 65497 + height) * 251 + framerate.hashCode();
        }

        @Override
        public String toString() {
            return width + "x" + height + "@" + framerate;
        }
    }

    private static final int MIN_FPS_THRESHOLD = 8000;
    private static final int MAX_FPS_DIFF_THRESHOLD = 5000;

    private static int progressivePenalty(int value, int threshold, int lowWeight, int highWeight) {
        return (value < threshold) ? value * lowWeight : threshold * lowWeight + (value - threshold) * highWeight;
    }

    /** Prefers a low minimum and a maximum close to the requested rate (fps ranges are in fps*1000). */
    public static CaptureFormat.FramerateRange getClosestSupportedFramerateRange(
            List<CaptureFormat.FramerateRange> supportedFramerates, final int requestedFps) {
        return Collections.min(supportedFramerates, new Comparator<CaptureFormat.FramerateRange>() {
            private int diff(CaptureFormat.FramerateRange range) {
                return progressivePenalty(range.min, MIN_FPS_THRESHOLD, 1, 4)
                        + progressivePenalty(Math.abs(requestedFps * 1000 - range.max), MAX_FPS_DIFF_THRESHOLD, 1, 3);
            }

            @Override
            public int compare(CaptureFormat.FramerateRange a, CaptureFormat.FramerateRange b) {
                return diff(a) - diff(b);
            }
        });
    }

    public static Size getClosestSupportedSize(List<Size> supportedSizes, final int requestedWidth,
            final int requestedHeight) {
        return Collections.min(supportedSizes, new Comparator<Size>() {
            private int diff(Size size) {
                return Math.abs(requestedWidth - size.width) + Math.abs(requestedHeight - size.height);
            }

            @Override
            public int compare(Size a, Size b) {
                return diff(a) - diff(b);
            }
        });
    }
}
