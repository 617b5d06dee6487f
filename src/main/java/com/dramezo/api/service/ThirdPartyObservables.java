/*
 * Turns ThirdPartyService.getUlseeApiKey into an RxJava Single by passing ApiRequests.call a
 * Callable.
 */
package com.dramezo.api.service;

import com.torsano.common.ApiRequests;

import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Observables for the ThirdPartyService.
 */
public final class ThirdPartyObservables {

    /**
     * Gets the Ulsee API key.
     */
    public static Single<String> getUlseeApiKey2() {
        return ApiRequests.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The wrapper's name ends in 2, but it calls getUlseeApiKey, which declares only
                // AuthenticationException.
                return ApiRequests.service(ThirdPartyService.class).getUlseeApiKey();
            }
        });
    }
}
