/*
 * Carries out auto-reporting for a WebRTC video view by storing match state in a ReportHost and
 * reading it back later. The constructor subscribes the host to the view's frames and applies a
 * threshold from the login response. beginMatch records the match id and offsets, and
 * checkAutoReport compares the match length to a window. showReportDialog or silentAutoReport then
 * takes the host's report data, checks its key and sends it.
 */
package com.torsano.report;

import android.app.FragmentManager;
import android.view.View;

import com.dramezo.api.dto.LoginResponse;
import com.torsano.ApiManager;
import com.torsano.util.ErrorReporter;
import com.torsano.util.IntegerUtils;
import com.torsano.util.Logger;
import com.torsano.video.AzarWebrtcVideoView;

import io.reactivex.Observable;
import org.webrtc.VideoRenderer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

public class WebrtcAutoReporter implements AutoReporter {
    private static final String LOG_TAG = WebrtcAutoReporter.class.getSimpleName();

    /**
     * Set to true while a report dialog is subscribed, and back to false when it completes or when
     * no dialog is shown.
     */
    private BehaviorSubject<Boolean> pendingSubject = BehaviorSubject.createDefault(false);

    private final ReportHost host;

    public WebrtcAutoReporter(ReportHost newHost,
                              View observedView,
                              Observable<?> stopSignal) {
        host = newHost;

        bindFrameStream(observedView, stopSignal);

        loadReportThreshold();
    }

    private void bindFrameStream(View observedView, Observable<?> stopSignal) {
        // Go hunting for the frame stream
        // We'll give it just one chance to peek for a stream.  Anything that wants auto-report will
        // need to fit the pattern we expect:
        //      view that is of type AzarWebrtcVideoView?
        //      yes: attach to the getFrameInfo() stream
        //      no: no auto-report capability
        if (observedView instanceof AzarWebrtcVideoView) {
            // Only this view type offers a frame stream. The subscription ends when stopSignal
            // emits, and a stream error ends it as an empty completion rather than reaching the
            // consumer.
            AzarWebrtcVideoView castedView = (AzarWebrtcVideoView)observedView;

            // Feed the I420Frames of the view to the host
            castedView.getFrameInfo().takeUntil(stopSignal).onErrorResumeNext((io.reactivex.functions.Function<Throwable, Observable<VideoRenderer.I420Frame>>) error -> Observable.empty()).subscribe(FrameConsumer.createFrameConsumer(host));
        }
    }

    /**
     * Reads the option as a String and parses it; a non-numeric value makes Double.valueOf throw
     * NumberFormatException out of the constructor.
     */
    private void loadReportThreshold() {
        LoginResponse loginRes = ApiManager.getLoginResponse();
        // reset report threshold if autoReportThreshold flag is available
        if (loginRes.getFeatureOption("autoReportThreshold") != null) {
            String autoReportThresholdOption = (String) loginRes.getFeatureOption("autoReportThreshold");
            host.setAutoReportThreshold(Double.valueOf(autoReportThresholdOption));
        }
    }

    @Override
    public void beginMatch(String matchId, Integer startMs, Integer endMs) {
        // Clearing first keeps the previous match's flags from carrying over into this one.
        host.clearMatchFlags();

        host.setMatchId(matchId);

        // auto-report needs both offsets
        host.setAutoReportEnabled((startMs != null && endMs != null));
        // Each offset is passed on only when IntegerUtils.isInteger accepts it; otherwise the
        // host's value is left as it is.
        if (IntegerUtils.isInteger(startMs)) {
            host.setMatchStartOffset(startMs);
        }
        if (IntegerUtils.isInteger(endMs)) {
            host.setMatchEndOffset(endMs);
        }
    }

    @Override
    public void disableAutoReport() {
        host.setAutoReportEnabled(false);
    }

    @Override
    public Integer getMatchStartOffset() {
        return host.getMatchStartOffset();
    }

    @Override
    public Integer getMatchEndOffset() {
        return host.getMatchEndOffset();
    }

    @Override
    public void resetMatch() {
        host.clearReportState();
    }


    /**
     * With start 1000, end 4000 and duration 5000, the length 3000 is inside the window, so
     * reportable repeats the enabled flag; with end 7000 it is null.
     */
    @Override
    public CheckResult checkAutoReport(final Long matchStartTimestamp, final Long matchEndTimestamp, final Integer duration) {
        // Always return the enabled flag and let the consumer deal with that
        // But only return the report-ability if this match is valid to ever be
        // auto-reported.  If we can't be auto-reported anyway, no point in sending
        // off anything for other processing.
        return new CheckResult(
                host.getFileInfo(),
                host.isAutoReportEnabled(),
                isWithinWindow(matchStartTimestamp, matchEndTimestamp, duration) ? host.isAutoReportEnabled(): null);
    }

    @Override
    public Observable<Boolean> showReportDialog(final String matchKey,
                                                final FragmentManager fragmentManager) {
        // The host's report state is cleared right after it is read, before any branch, so every
        // path consumes it.
        MatchResult results = host.getReportData();
        host.clearReportState();

        // With the always-shown setting the dialog appears even without data, using an empty-key
        // placeholder, and skips the validity and key checks; without a fragment manager it falls
        // through.
        if (ApiManager.isAutoReportAlwaysShown(ApiManager.getAppContext())) {
            if (results == null) {
                results = new MatchResult("");
            }
            if (fragmentManager != null) {
                return ReportDialogFragment.showDialog(results, fragmentManager)
                        .doOnSubscribe((Consumer<Disposable>) disposable -> pendingSubject.onNext(true))
                        .doOnComplete(() -> pendingSubject.onNext(false));
            }
        }

        // Otherwise the dialog needs valid data whose key equals matchKey; a mismatch goes to
        // ErrorReporter and ends in the no-dialog result below.
        if (results != null && fragmentManager != null && results.isValid()) {
            if (results.getKey().equals(matchKey)) {
                return ReportDialogFragment.showDialog(results, fragmentManager)
                        .doOnSubscribe((Consumer<Disposable>) disposable -> pendingSubject.onNext(true))
                        .doOnComplete(() -> pendingSubject.onNext(false));
            }

            ErrorReporter.report(new RuntimeException("MatchId in ReportData does not match with matchId from ChatFragment. Cached: " + results.getKey() + ", from ChatFragment: " + matchKey));
        }

        // No dialog: clear the pending flag and return the same immediate true that NoOpReportHost
        // gives.
        pendingSubject.onNext(false);

        return Observable.just(true);
    }

    @Override
    public void silentAutoReport(final String matchKey) {
        // Same take-once and key checks as showReportDialog, but it sends directly with type
        // IN_MATCH_AUTO3, so no dialog or toast appears.
        MatchResult results = host.getReportData();
        host.clearReportState();

        if (results != null && results.isValid() && matchKey != null) {
            if (results.getKey().equals(matchKey)) {
                ReportDialogFragment.sendReport(results,
                        matchKey,
                        "IN_MATCH_AUTO3");
            } else {
                ErrorReporter.report(new RuntimeException("MatchId in ReportData does not match with matchId from ChatFragment. Cached: " + results.getKey() + ", from ChatFragment: " + matchKey));
            }
        } else {
            Logger.logVerbose(LOG_TAG, "invalid data in silentAutoReport");
        }
    }

    /**
     * True only when duration passes IntegerUtils.isInteger, both timestamps are non-null, and the
     * match is strictly shorter than duration; a length equal to duration falls outside.
     */
    private boolean isWithinWindow(final Long matchStartTimestamp, final Long matchEndTimestamp, final Integer duration) {
        // Compare the match length to the given window size
        return (IntegerUtils.isInteger(duration) &&
                matchStartTimestamp != null &&
                matchEndTimestamp != null &&
                matchEndTimestamp - matchStartTimestamp < duration);
    }
}
