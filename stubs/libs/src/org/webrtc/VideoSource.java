// Stand-in for the WebRTC Android SDK (org.webrtc; not served by Maven Central): only the members the app calls. No media.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the capturer's frames and hands them to the local tracks' renderers (camera NV21 frames
 * become I420 planes, texture frames pass as they are). Nothing is encoded or sent.
 */
public class VideoSource extends MediaSource {
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private final VideoCapturer capturer;
    private final SurfaceTextureHelper surfaceTextureHelper;
    private volatile int outputWidth;
    private volatile int outputHeight;
    private volatile int outputFps;

    VideoSource(VideoCapturer capturer, android.content.Context context) {
        this.capturer = capturer;
        this.surfaceTextureHelper = SurfaceTextureHelper.create("VideoCapturerThread");
        if (capturer != null) {
            capturer.initialize(surfaceTextureHelper, context, new Observer());
        }
    }

    /**
     * The values are only stored and nothing here reads them, whereas WebRTC's version has its
     * native adapter scale and drop frames to this format.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
        outputWidth = width;
        outputHeight = height;
        outputFps = fps;
    }

    @Override
    public void dispose() {
        surfaceTextureHelper.dispose();
        super.dispose();
    }

    private void deliver(VideoRenderer.I420Frame frame) {
        for (VideoTrack track : tracks) {
            track.deliver(frame);
        }
    }

    private class Observer implements VideoCapturer.CapturerObserver {
        @Override
        public void onCapturerStarted(boolean success) {
            state = success ? State.LIVE : State.ENDED;
        }

        @Override
        public void onCapturerStopped() {
            state = State.ENDED;
        }

        @Override
        public void onByteBufferFrameCaptured(byte[] data, int width, int height, int rotation, long timeStamp) {
            // NV21: a full Y plane, then interleaved V/U at half resolution.
            int chromaWidth = (width + 1) / 2;
            int chromaHeight = (height + 1) / 2;
            ByteBuffer y = ByteBuffer.allocateDirect(width * height);
            ByteBuffer u = ByteBuffer.allocateDirect(chromaWidth * chromaHeight);
            ByteBuffer v = ByteBuffer.allocateDirect(chromaWidth * chromaHeight);
            y.put(data, 0, width * height);
            for (int i = 0, p = width * height; i < chromaWidth * chromaHeight && p + 1 < data.length; i++, p += 2) {
                v.put(data[p]);
                u.put(data[p + 1]);
            }
            y.rewind();
            u.rewind();
            v.rewind();
            deliver(new VideoRenderer.I420Frame(width, height, rotation,
                    new int[] {width, chromaWidth, chromaWidth}, new ByteBuffer[] {y, u, v}));
        }

        @Override
        public void onTextureFrameCaptured(int width, int height, int oesTextureId, float[] transformMatrix,
                int rotation, long timestamp) {
            deliver(new VideoRenderer.I420Frame(width, height, rotation, oesTextureId, transformMatrix));
        }

        @Override
        public void onRgbByteBufferFrameCaptured(ByteBuffer data, int width, int height, int strideY,
                long timeStamp, int rotation) {
            // An RGBA frame would be encoded and sent; with no encoder here it goes nowhere.
        }
    }
}
