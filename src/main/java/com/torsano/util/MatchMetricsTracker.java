/*
 * Each mark method stamps one field with now(), between turns pairs of stamps into durations, and
 * reportMatch packs them with the peer and outcome into one MatchMetricsInfo. Every method is
 * synchronized on the instance, so marks made from different threads and the final report see one
 * consistent set. reset clears everything for the next match, and initiator goes back to false.
 */
package com.torsano.util;

import android.content.Context;
import android.os.SystemClock;

import com.dramezo.api.dto.ImageModerationResult;
import com.dramezo.api.dto.MatchMetricsInfo;
import com.dramezo.api.service.MatchService;
import com.torsano.ApiManager;
import com.torsano.common.ApiRequests;
import com.torsano.report.AutoReporter;

/**
 * Timings and outcome of one random match, kept by ChatFragment from the search to the stop. All
 * times are SystemClock.uptimeMillis() values; a step that did not happen stays null. The peer
 * info set by setPeer decides whether reportMatch sends MatchService.reportMatchMetrics.
 */
public class MatchMetricsTracker {

    private static final String TAG = "MATCHMETRICS";

    private final Context appContext;

    private Long findingStart;
    private Long connectingStart;
    /** ICE connected, while still waiting for the accepts. */
    private Long iceConnectedAt;
    /** The call became CHAT. */
    private Long chatStart;
    /** The call left CHAT (setHit). */
    private Long chatEnd;
    /** The first remote frame arrived. */
    private Long firstFrameAt;

    private String matchId;
    private boolean initiator;
    private Boolean shouldReport;
    private Boolean finisher;
    private Boolean autoReportPopup;
    private AutoReporter.CheckResult result;

    public MatchMetricsTracker(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Null when either end is missing. Otherwise the long difference is cast to int: from 5000 to
     * 6200 gives 1200.
     */
    private static Integer between(Long from, Long to) {
        return from == null || to == null ? null : (int) (to - from);
    }

    public synchronized void reset() {
        findingStart = null;
        connectingStart = null;
        iceConnectedAt = null;
        chatStart = null;
        chatEnd = null;
        firstFrameAt = null;
        matchId = null;
        initiator = false;
        shouldReport = null;
        finisher = null;
        autoReportPopup = null;
        result = null;
    }

    public synchronized void markFindingStart() {
        findingStart = now();
    }

    public synchronized void reportFindingTiming() {
        // Without markFindingStart since the last reset, the logged time is "null ms".
        Logger.logVerbose(TAG, "finding time: " + between(findingStart, now()) + " ms");
    }

    public synchronized void markConnectingStart() {
        connectingStart = now();
    }

    public synchronized void reportConnectingTiming() {
        // Before the chat has started, the time up to now is logged instead.
        Logger.logVerbose(TAG, "connecting time: " + between(connectingStart, chatStart != null ? chatStart : now()) + " ms");
    }

    /**
     * Marks ICE connected; getMatchDuration then gives the time from the start of connecting.
     */
    public synchronized void markMatchEnd() {
        // Each call overwrites the stamp, so the last call counts.
        iceConnectedAt = now();
    }

    /**
     * Marks the start of the chat (both sides accepted, ICE connected).
     */
    public synchronized void markIceStart() {
        // reportMatch sends nothing unless this has been called since the last reset.
        chatStart = now();
    }

    /**
     * Marks the first remote frame.
     */
    public synchronized void markRetried() {
        // Only the first call after a reset is kept.
        if (firstFrameAt == null) {
            firstFrameAt = now();
        }
    }

    public synchronized void setPeer(String matchId, boolean initiator, Boolean shouldReport) {
        this.matchId = matchId;
        this.initiator = initiator;
        // shouldReport is boxed: only Boolean.TRUE lets reportMatch send, while null and false
        // both skip it.
        this.shouldReport = shouldReport;
    }

    /**
     * Marks the end of the chat and whether this side ended it normally.
     */
    public synchronized void setHit(boolean finisher) {
        this.finisher = finisher;
        // The end is stamped only once, and only after the chat has started. Later calls still
        // overwrite finisher.
        if (chatStart != null && chatEnd == null) {
            chatEnd = now();
        }
    }

    public synchronized void setScore(boolean autoReportPopup) {
        this.autoReportPopup = autoReportPopup;
    }

    public synchronized void applyResult(AutoReporter.CheckResult result) {
        this.result = result;
    }

    /**
     * True when the safe-match check found the match reportable.
     */
    public synchronized boolean isResultFlagSet() {
        // isReportable gives a boxed Boolean here; null counts as false.
        return result != null && Boolean.TRUE.equals(result.isReportable());
    }

    public synchronized Long getIceStart() {
        return chatStart;
    }

    public synchronized Long getIceEnd() {
        return chatEnd;
    }

    public synchronized String getPeerName() {
        return matchId;
    }

    /**
     * Milliseconds from the start of connecting to ICE connected, 0 if either is missing.
     */
    public synchronized int getMatchDuration() {
        final Integer value = between(connectingStart, iceConnectedAt);
        // 0 stands for a missing stamp. reportMatch checks the stamps itself and sends null in
        // that case instead of 0.
        return value == null ? 0 : value;
    }

    /**
     * Milliseconds from the start of connecting to the start of the chat, 0 if either is missing.
     */
    public synchronized int getConnectDuration() {
        final Integer value = between(connectingStart, chatStart);
        return value == null ? 0 : value;
    }

    /**
     * Sends the metrics of the finished chat when the server asked for them (setPeer) and a chat
     * took place. Runs in the background; failures are only logged.
     */
    public synchronized void reportMatch(int numReconnects) {
        if (!Boolean.TRUE.equals(shouldReport) || matchId == null || chatStart == null) {
            return;
        }
        // A chat still running is measured up to now. For example, chatStart 10000 and chatEnd
        // 70000 give a 60000 ms chat.
        final long end = chatEnd != null ? chatEnd : now();
        final ImageModerationResult safeMatchInfo = result != null ? result.getFileInfo() : null;
        final Boolean potentialViolator = result != null ? result.isReportable() : null;
        // The match duration is sent only when both of its stamps exist. firstFrameAt gives both a
        // flag and the delay after chatStart, and that delay is null when no frame came.
        final MatchMetricsInfo info = new MatchMetricsInfo(
                matchId,
                initiator,
                iceConnectedAt != null && connectingStart != null ? (long) getMatchDuration() : null,
                end - chatStart,
                null,
                null,
                finisher,
                safeMatchInfo,
                potentialViolator,
                autoReportPopup,
                null,
                null,
                firstFrameAt != null,
                between(chatStart, firstFrameAt),
                null,
                numReconnects,
                null,
                null);
        Logger.logVerbose(TAG, "report match metrics " + info);
        // The Disposable returned by subscribe is not kept, so nothing here can cancel the request
        // once it is sent.
        ApiRequests.completableOnBackground(() -> ApiManager.createApiProxy(MatchService.class).reportMatchMetrics(info))
                .subscribe(() -> {
                }, throwable -> Logger.logDebugWithThrowable(TAG, "reportMatchMetrics failed", throwable));
    }
}
