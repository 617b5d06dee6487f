package com.dramezo.api.service;

import com.dramezo.api.dto.LoginRewardResponse;
import com.dramezo.api.dto.LoginRewardState;
import com.torsano.common.ApiRequests;

import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Observables for the login reward methods of GemApi.
 */
public final class LoginRewardObservables {

    /**
     * Gets information about whether the currently logged in user can claim today's login reward.
     */
    public static Single<LoginRewardState> getLoginRewardState() {
        // Delegates to isLoginRewardable on GemApi. No argument is captured, so every run asks for
        // the current state.
        return ApiRequests.call(new Callable<LoginRewardState>() {
            @Override
            public LoginRewardState call() throws Exception {
                return ApiRequests.service(GemApi.class).isLoginRewardable();
            }
        });
    }

    /**
     * Claims the user's login reward.
     */
    public static Single<LoginRewardResponse> claimLoginReward() {
        // Each run of the callable sends a separate claim request to GemApi.
        return ApiRequests.call(new Callable<LoginRewardResponse>() {
            @Override
            public LoginRewardResponse call() throws Exception {
                return ApiRequests.service(GemApi.class).claimLoginReward();
            }
        });
    }
}
