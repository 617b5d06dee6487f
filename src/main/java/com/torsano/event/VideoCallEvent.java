package com.torsano.event;

import android.text.TextUtils;

import com.dramezo.api.dto.VideoCallInfo;

/**
 * Identity is the session id plus the call info's message sequence number.
 */
public class VideoCallEvent {

    private final String sessionId;
    private final VideoCallInfo videoCallInfo;

    public VideoCallEvent(String sessionId, VideoCallInfo videoCallInfo) {
        this.sessionId = sessionId;
        this.videoCallInfo = videoCallInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public VideoCallInfo getVideoCallInfo() {
        return videoCallInfo;
    }

    /**
     * Both events need non-null sessionId and videoCallInfo, because hashCode dereferences them.
     * The hashCode comparison only shortcuts unequal pairs.
     */
    @Override
    public boolean equals(Object o) {
        // If the object is compared with itself then return true
        if (this == o) return true;

        /* Objects of another class, or null, are not equal */
        if (o == null || getClass() != o.getClass()) return false;

        VideoCallEvent c = (VideoCallEvent) o;

        // Compare the data members and return accordingly
        return this.hashCode() == c.hashCode() && TextUtils.equals(sessionId, c.getSessionId()) &&
                videoCallInfo.getMessageSeqNo() == c.getVideoCallInfo().getMessageSeqNo();
    }

    @Override
    public int hashCode() {
        // Uses the same two values as equals, so equal events hash alike.
        return (int)(videoCallInfo.getMessageSeqNo() ^ (videoCallInfo.getMessageSeqNo() >>> 32)) * 31 + sessionId.hashCode();
    }
}
