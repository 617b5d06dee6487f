package com.dramezo.api.service;

import io.reactivex.Completable;

import com.torsano.common.ApiRequests;

/**
 * Observables for the BlockingService.
 */
public final class BlockingObservables {

    /**
     * Unblocks another user with the given user ID.
     */
    public static Completable unblock2(final String userId) {
        // The unblock call is made only when the action runs. Callers see only completion or
        // failure.
        return ApiRequests.run(new ApiRequests.ThrowingAction() {
            @Override
            public void run() throws Exception {
                ApiRequests.service(BlockingService.class).unblock(userId);
            }
        });
    }
}
