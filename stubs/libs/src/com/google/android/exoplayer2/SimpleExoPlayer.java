// Stand-in for ExoPlayer 2.x (r2.0-r2.4 API; not served by Maven Central): only the members the app calls; plays nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private float volume = 1f;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    private int windowIndex;

    protected SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Does nothing, so the state stays STATE_IDLE; ExoPlayer starts loading and moves to
     * STATE_BUFFERING.
     */
    @Override
    public void prepare(MediaSource mediaSource) {
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // No listener hears of this; ExoPlayer calls onPlayerStateChanged.
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void stop() {
        playbackState = STATE_IDLE;
    }

    @Override
    public void release() {
        listeners.clear();
        playbackState = STATE_IDLE;
    }
}
