// Stand-in for the WebRTC Android SDK (org.webrtc; not served by Maven Central): only the members the app calls. No media.
package org.webrtc;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The camera thread the capturer runs on. The real helper also owns an OES texture in an EGL
 * context; without a GPU here no texture is made and no texture frame is ever signalled.
 */
public class SurfaceTextureHelper {
    public interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs);
    }

    private final HandlerThread thread;
    private final Handler handler;
    private OnTextureFrameAvailableListener listener;
    private boolean isTextureInUse;

    /**
     * This stub takes only a thread name and makes no EGL context, whereas WebRTC's create also
     * takes a shared EGL context.
     */
    public static SurfaceTextureHelper create(String threadName) {
        return new SurfaceTextureHelper(threadName);
    }

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public void startListening(OnTextureFrameAvailableListener listener) {
        if (this.listener != null) {
            throw new IllegalStateException("SurfaceTextureHelper listener has already been set.");
        }
        this.listener = listener;
    }

    public void stopListening() {
        listener = null;
    }

    public void returnTextureFrame() {
        handler.post(() -> isTextureInUse = false);
    }

    public boolean isTextureInUse() {
        return isTextureInUse;
    }

    public void dispose() {
        handler.post(() -> {
            listener = null;
            thread.quitSafely();
        });
    }
}
