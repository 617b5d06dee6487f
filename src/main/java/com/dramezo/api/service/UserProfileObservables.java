package com.dramezo.api.service;

import com.dramezo.api.dto.PagedListRequest;
import com.dramezo.api.dto.UserAttractionHistoryResponse;
import com.torsano.common.ApiRequests;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Observables for the UserProfileService.
 */
public final class UserProfileObservables {

    /**
     * Checks if the image of the specified URL is allowed or not.
     *
     */
    public static io.reactivex.Maybe<Boolean> checkAdmissibleImage(final String imageUrl) {
        return ApiRequests.callOptional(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The primitive boolean result is autoboxed to Boolean for the callable.
                return ApiRequests.service(UserProfileService.class).checkAdmissibleImage(imageUrl);
            }
        });
    }

    /**
     * Requests a notification to the peer having the supplied userId signalling the fact that the current user
     * viewed his/her profile.
     *
     *
     * @param userId supplied userId of the peer.
     */
    public static Completable sendNotificationForProfileViewed(final String userId) {
        return ApiRequests.run(new ApiRequests.ThrowingAction() {
            @Override
            public void run() throws Exception {
                // userId is the peer's ID. The service declares IllegalArgumentException, which
                // propagates out of run().
                ApiRequests.service(UserProfileService.class).sendNotificationForProfileViewed(userId);
            }
        });
    }

    /**
     * Gets the user attraction history list.
     *
     */
    public static Single<UserAttractionHistoryResponse> getUserAttractionHistoryList(final PagedListRequest request) {
        return ApiRequests.call(new Callable<UserAttractionHistoryResponse>() {
            @Override
            public UserAttractionHistoryResponse call() throws Exception {
                // The paged request is passed unchanged. Its paging values are read only when the
                // callable runs.
                return ApiRequests.service(UserProfileService.class).getUserAttractionHistoryList(request);
            }
        });
    }
}
