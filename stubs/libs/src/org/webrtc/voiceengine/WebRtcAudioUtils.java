// Stand-in for the WebRTC Android SDK (org.webrtc; not served by Maven Central): only the members the app calls. No media.
package org.webrtc.voiceengine;

import android.media.AudioManager;

public final class WebRtcAudioUtils {
    private WebRtcAudioUtils() {
    }

    /** The mode WebRTC's audio device puts the AudioManager in during a call. */
    public static int getAudioMode() {
        return AudioManager.MODE_IN_COMMUNICATION;
    }

    /** The stream type WebRTC plays call audio on. */
    public static int getPlayoutStreamType() {
        return AudioManager.STREAM_VOICE_CALL;
    }
}
