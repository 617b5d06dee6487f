package com.torsano.report;

import com.dramezo.api.dto.ImageModerationResult;

import org.webrtc.VideoRenderer;

/**
 * The interface through which an AutoReporter pulls its information
 *
 */
public interface ReportHost {
    void setMatchId(String matchId);

    void setMatchStartOffset(int startMs);

    void setMatchEndOffset(int endMs);

    void setAutoReportEnabled(boolean enabled);

    boolean isAutoReportEnabled();

    /**
     * Both offset getters return primitives, so WebrtcAutoReporter never returns null offsets,
     * unlike NoOpReportHost.
     */
    int getMatchStartOffset();

    int getMatchEndOffset();

    void clearMatchFlags();

    // To get the report state object out of the internally managed variable
    //  and then cleanup that variable
    ImageModerationResult getFileInfo();
    /**
     * Callers read this before calling clearReportState, which discards it.
     */
    MatchResult getReportData();
    void clearReportState();

    /**
     * Receives the parsed autoReportThreshold feature option.
     */
    void setAutoReportThreshold(double threshold);

    void renderFrame(VideoRenderer.I420Frame frame);
}
