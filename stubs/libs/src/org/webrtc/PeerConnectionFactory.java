// Stand-in for the WebRTC Android SDK (org.webrtc; not served by Maven Central): only the members the app calls. No media.
package org.webrtc;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    private static volatile Context applicationContext;

    /** The signalling thread: every observer callback of this factory's connections runs on it. */
    final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });
    final Options options;
    private boolean disposed;

    public static boolean initializeAndroidGlobals(Context context, boolean initializeAudio, boolean initializeVideo,
            boolean videoHwAcceleration) {
        // This stub only keeps the context and always returns true, whereas WebRTC's version also
        // initialises its native Android globals.
        applicationContext = context;
        return true;
    }

    public PeerConnectionFactory(Options options) {
        this.options = options == null ? new Options() : options;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            MediaConstraints constraints, PeerConnection.Observer observer) {
        checkNotDisposed();
        return new PeerConnection(this, rtcConfig, constraints, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        checkNotDisposed();
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        checkNotDisposed();
        return new VideoSource(capturer, applicationContext);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        checkNotDisposed();
        return new VideoTrack(id, source);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        checkNotDisposed();
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        checkNotDisposed();
        // The source argument is ignored here, whereas WebRTC builds the track on that audio
        // source.
        return new AudioTrack(id);
    }

    public void dispose() {
        disposed = true;
        signalingThread.shutdown();
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("PeerConnectionFactory has been disposed.");
        }
    }
}
