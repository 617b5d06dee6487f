/*
 * Adapts four MatchService operations to RxJava. Calls whose response is used, cancelling a random
 * match and sending a text chat, go through ApiRequests.call and yield a Single. Friend requests
 * and post-match ratings go through ApiRequests.run and yield a Completable. Each wrapper captures
 * its argument in an anonymous class and resolves the service only inside it.
 */
package com.dramezo.api.service;

import com.dramezo.api.dto.InMatchFriendRequest;
import com.dramezo.api.dto.MatchCancelResponse;
import com.dramezo.api.dto.RatingRequest;
import com.dramezo.api.dto.TextChatRequest;
import com.dramezo.api.dto.TextChatResponse;
import com.torsano.common.ApiRequests;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Observable adapters for selected Match service methods.
 */
public final class MatchObservables {

    /**
     * Cancels the current random match.
     */
    public static Single<MatchCancelResponse> cancelMatchRandom() {
        return ApiRequests.call(new Callable<MatchCancelResponse>() {
            @Override
            public MatchCancelResponse call() throws Exception {
                // The public name drops the suffix: this wrapper forwards to cancelMatchRandom2 on
                // the service.
                return ApiRequests.service(MatchService.class).cancelMatchRandom2();
            }
        });
    }

    /**
     * Makes a friend request during a match.
     */
    public static Completable requestFriend(final InMatchFriendRequest request) {
        // Any value the service call might return is dropped, because the action's run is void and
        // the Completable only signals completion or an error.
        return ApiRequests.run(new ApiRequests.ThrowingAction() {
            public void run() throws Exception {
                ApiRequests.service(MatchService.class).requestFriend(request);
            }
        });
    }

    /**
     * Sends a text chat during a match.
     */
    public static Single<TextChatResponse> sendTextChat(final TextChatRequest request) {
        return ApiRequests.call(new Callable<TextChatResponse>() {
            @Override
            public TextChatResponse call() throws Exception {
                return ApiRequests.service(MatchService.class).sendTextChat(request);
            }
        });
    }

    /**
     * Sends the user's rating for the matched peer.
     */
    public static Completable sendRatingAfterMatch(final RatingRequest request) {
        // Same Completable pattern as requestFriend, used for the rating sent after the match.
        return ApiRequests.run(new ApiRequests.ThrowingAction() {
            public void run() throws Exception {
                ApiRequests.service(MatchService.class).sendRatingAfterMatch(request);
            }
        });
    }
}
