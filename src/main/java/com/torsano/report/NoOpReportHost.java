/*
 * Inert AutoReporter: its calls do nothing, return null, or give an immediate result, so callers
 * can hold a reporter without auto-report support.
 */
package com.torsano.report;

import android.app.FragmentManager;

import io.reactivex.Observable;

public class NoOpReportHost implements AutoReporter {
    @Override
    public void beginMatch(String matchId, Integer startMs, Integer endMs) {}

    @Override
    public void disableAutoReport() {}

    @Override
    public Integer getMatchStartOffset() {
        return null;
    }

    @Override
    public Integer getMatchEndOffset() {
        return null;
    }

    @Override
    public void resetMatch() {}

    @Override
    public CheckResult checkAutoReport(final Long matchStartTimestamp, final Long matchEndTimestamp, final Integer duration) {
        // All three fields are null, so neither enabled nor reportable is set.
        return new CheckResult(null, null, null);
    }

    @Override
    public Observable<Boolean> showReportDialog(final String matchKey, final FragmentManager fragmentManager) {
        // Emits true and completes at once, the same value WebrtcAutoReporter returns when it
        // shows no dialog.
        return Observable.just(true);
    }

    @Override
    public void silentAutoReport(final String matchKey) {}

    /**
     * Hook run once a match is established; has no behaviour, like the other calls here.
     */
    public static void markMatchEstablished() {}
}
