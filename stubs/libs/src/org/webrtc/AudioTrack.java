// Stand-in for the WebRTC Android SDK (org.webrtc; not served by Maven Central): only the members the app calls. No media.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, "audio");
    }
}
