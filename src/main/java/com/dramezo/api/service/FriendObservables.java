package com.dramezo.api.service;

import com.dramezo.api.dto.AttractedFriendRequest;
import com.dramezo.api.dto.FriendRequestResponse;
import com.torsano.common.ApiRequests;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Observables for the FriendService.
 */
public final class FriendObservables {

    /**
     * Sends a friend request to a user from the user attraction history.
     */
    public static Single<FriendRequestResponse> requestFriendByUserAttractionHistory(final AttractedFriendRequest request) {
        // The request is read when the callable runs, so changes made to it in between are sent.
        return ApiRequests.call(new Callable<FriendRequestResponse>() {
            @Override
            public FriendRequestResponse call() throws Exception {
                return ApiRequests.service(FriendService.class).requestFriendByUserAttractionHistory(request);
            }
        });
    }

    /**
     * Changes the favorite state of the given friend.
     */
    public static Completable changeFriendFavoriteState(final String userId, final boolean favorite) {
        // userId and favorite are captured here. favorite is a primitive, so its value is fixed at
        // this point.
        return ApiRequests.run(new ApiRequests.ThrowingAction() {
            @Override
            public void run() throws Exception {
                ApiRequests.service(FriendService.class).changeFriendFavoriteState(userId, favorite);
            }
        });
    }
}
