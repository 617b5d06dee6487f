/*
 * Contract for match-based auto-reporting: a match is begun with optional offsets, checked against
 * a time window, then reported through a dialog or silently. WebrtcAutoReporter and NoOpReportHost
 * in this package implement it.
 */
package com.torsano.report;

import android.app.FragmentManager;

import com.dramezo.api.dto.ImageModerationResult;

import io.reactivex.Observable;

/**
 * Definition of a class that can be hooked to a view and observes certain events that happen in that
 * view for the purpose of reporting
 */
public interface AutoReporter {
    void beginMatch(String matchId, Integer startMs, Integer endMs);

    void disableAutoReport();

    Integer getMatchStartOffset();

    Integer getMatchEndOffset();

    void resetMatch();

    CheckResult checkAutoReport(final Long matchStartTimestamp, final Long matchEndTimestamp, final Integer duration);

    Observable<Boolean> showReportDialog(final String matchKey, final FragmentManager fragmentManager);

    void silentAutoReport(final String matchKey);

    /**
     * Result of checkAutoReport; any of its fields may be null, and the package-private
     * constructor means only this package can create one.
     */
    class CheckResult {
        private ImageModerationResult fileInfo;
        private Boolean autoReportEnabled;
        /**
         * WebrtcAutoReporter leaves this null when the match falls outside the window.
         */
        private Boolean reportable;

        CheckResult(ImageModerationResult newFileInfo, Boolean newEnabled, Boolean newReportable) {
            fileInfo = newFileInfo;
            autoReportEnabled = newEnabled;
            reportable = newReportable;
        }

        public ImageModerationResult getFileInfo() {
            return fileInfo;
        }

        public Boolean getAutoReportEnabled() {
            return autoReportEnabled;
        }

        public Boolean isReportable() {
            return reportable;
        }
    }
}
