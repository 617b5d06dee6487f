// Stand-in for the WebRTC Android SDK (org.webrtc; not served by Maven Central): only the members the app calls. No media.
package org.webrtc;

import java.util.LinkedList;

/** Keeps the renderers the app adds; frames reach them only from a capturer feeding this track's source. */
public class VideoTrack extends MediaStreamTrack {
    private final LinkedList<VideoRenderer> renderers = new LinkedList<>();
    final VideoSource source;

    VideoTrack(String id, VideoSource source) {
        super(id, "video");
        this.source = source;
        if (source != null) {
            source.tracks.add(this);
        }
    }

    public void addRenderer(VideoRenderer renderer) {
        synchronized (renderers) {
            renderers.add(renderer);
        }
    }

    public void removeRenderer(VideoRenderer renderer) {
        synchronized (renderers) {
            if (renderers.remove(renderer)) {
                renderer.dispose();
            }
        }
    }

    void deliver(VideoRenderer.I420Frame frame) {
        synchronized (renderers) {
            if (!enabled() || renderers.isEmpty()) {
                VideoRenderer.renderFrameDone(frame);
                return;
            }
            for (VideoRenderer renderer : renderers) {
                renderer.callbacks.renderFrame(frame);
            }
        }
    }

    @Override
    public void dispose() {
        synchronized (renderers) {
            for (VideoRenderer renderer : renderers) {
                renderer.dispose();
            }
            renderers.clear();
        }
        if (source != null) {
            source.tracks.remove(this);
        }
        super.dispose();
    }
}
