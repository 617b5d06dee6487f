// Stand-in for the WebRTC Android SDK (org.webrtc; not served by Maven Central): only the members the app calls. No media.
package org.webrtc;

/** Data channels are never opened by the app; the type only appears in PeerConnection.Observer. */
public class DataChannel {
}
