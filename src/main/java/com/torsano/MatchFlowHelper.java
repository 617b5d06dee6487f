/*
 * Sends match lifecycle calls to the match service and copies any gem quantity that comes back
 * into GemCountCache. endMatch chooses between aborting the current match and cancelling a random
 * match, and reportMatchStart sends peer and timing data from a MatchMetricsTracker. Each
 * response's updated inventory goes through updateGemCount, which acts only while the weakly held
 * activity is still a MainActivity. Failures of these network calls are dropped by empty error
 * handlers.
 */
package com.torsano;

import android.app.Activity;

import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.MatchAbortionRequest;
import com.dramezo.api.dto.MatchStartInfo;
import com.dramezo.api.dto.MatchStartResponse;
import com.dramezo.api.service.MatchObservables;
import com.dramezo.api.service.MatchService;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.common.ApiRequests;
import com.torsano.repository.GemCountCache;
import com.torsano.util.Logger;
import com.torsano.util.MatchMetricsTracker;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.List;

class MatchFlowHelper {

    private static final String TAG = MatchFlowHelper.class.getSimpleName();

    /**
     * One shared proxy, created when the class loads, serves both the abort and the match-start
     * calls.
     */
    private static final MatchService matchService = ApiManager.createApiProxy(MatchService.class);

    static Completable endMatch(boolean matchSuccess,
                                        ChatState chatState,
                                        String matchId,
                                        WeakReference<Activity> contextRef) {
        // The decision runs on the IO scheduler, and onErrorComplete turns any error into
        // completion, so subscribers on the main scheduler see completion rather than an error.
        return Completable.fromAction(() -> {
            if (matchSuccess) {
                // After a successful match, an abort is sent only for stops not caused by the peer
                // or the system; STOP_BY_SKIP aborts with advertiseInteractiveMode true, and any
                // other remaining state aborts with it false.
                if (chatState != ChatState.STOP_BY_PEER && chatState != ChatState.STOP_BY_SYSTEM) {
                    boolean advertiseInteractiveMode = chatState == ChatState.STOP_BY_SKIP;
                    abortMatch2(advertiseInteractiveMode, matchId, contextRef);
                }
            } else {
                // An unsuccessful match cancels the random match instead of aborting.
                refreshInventoryAfterCancel(contextRef);
            }
        })
        .onErrorComplete().subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AppSchedulers.mainScheduler());
    }

    private static void abortMatch2(boolean advertiseInteractiveMode, String matchId, WeakReference<Activity> contextRef) {
        ApiRequests.singleWithErrors(() -> {
            Logger.logVerbose(TAG, "abortMatch()");
            // A null matchId throws inside the request before abortMatch is called, and the
            // exception ends in the empty error handler below.
            if (matchId == null) {
                throw new IllegalStateException("matchId is null");
            }

            Logger.logVerbose(TAG, "matchId is "+matchId);

            return matchService.abortMatch(new MatchAbortionRequest(matchId, advertiseInteractiveMode));
        }).subscribe(response -> {
            if (response != null) {
                updateGemCount(response.getUpdatedItems(), contextRef);
            }
        }, e -> {
        });
    }

    private static void refreshInventoryAfterCancel(WeakReference<Activity> contextRef) {
        MatchObservables.cancelMatchRandom()
                .subscribe(response -> {
                    if (response != null) {
                        updateGemCount(response.getUpdatedItems(), contextRef);
                    }
                }, e -> {
                });
    }

    static void reportMatchStart(final MatchMetricsTracker tracker, WeakReference<Activity> contextRef) {
        ApiRequests.observableOnIo(() -> {
                MatchStartInfo matchStartInfo = new MatchStartInfo(
                        tracker.getPeerName(), tracker.getMatchDuration(), tracker.getConnectDuration());
                Logger.logVerbose(TAG, "ReportMatchStartTask doInBackground() " + matchStartInfo);
                return matchService.reportMatchStart(matchStartInfo);
        })
        .subscribe((Consumer<MatchStartResponse>) matchStartResponse -> {
            if (matchStartResponse != null) {
                updateGemCount(matchStartResponse.getUpdatedItems(), contextRef);
            }
        }, (Consumer<Throwable>) e -> {
            // ignored
        });
    }

    private static void updateGemCount(List<InventoryItem> inventories, WeakReference<Activity> contextRef) {
        // A cleared reference or an activity other than MainActivity skips the update, so nothing
        // is written once that screen is gone.
        Activity activity = contextRef.get();
        if (activity instanceof MainActivity) {

            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.runOnUiThread(() -> {
                // Only items with id ITEM_ID_GEM are applied; if several appear, the last one's
                // quantity is what stays in the cache.
                for (InventoryItem item : inventories) {
                    if (item.getItemId().equals("ITEM_ID_GEM")) {
                        Logger.logVerbose(TAG, "updateGem: " + item.getQuantity());
                        GemCountCache.setGemCount(item.getQuantity());
                    }
                }
            });
        }
    }
}
