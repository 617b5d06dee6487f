// Stand-in for the WebRTC Android SDK (org.webrtc; not served by Maven Central): only the members the app calls. No media.
package org.webrtc;

public class Logging {
    public enum Severity { LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    static volatile Severity severity = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity severity) {
        // Only stores the level; real WebRTC also starts writing its native log messages at this
        // severity and above to the debug output.
        Logging.severity = severity;
    }
}
