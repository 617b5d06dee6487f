/*
 * Wraps four blocking AccountService calls as RxJava types. Each method puts one service call
 * inside an anonymous Callable or ThrowingAction and hands it to an account-specific ApiRequests
 * helper, which returns a Single, Completable or Maybe. The service is looked up inside the
 * callback, not when the wrapper method runs.
 */
package com.dramezo.api.service;

import com.dramezo.api.dto.FacebookLoginRequest2;
import com.dramezo.api.dto.FacebookSignUpRequest;
import com.dramezo.api.dto.LoginResponse;
import com.torsano.common.ApiRequests;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Observable adapters for selected AccountService methods.
 */
public final class AccountObservables {

    /**
     * The request is captured as a final field of the anonymous Callable, so the same object is
     * passed each time the callable is invoked.
     */
    public static io.reactivex.Single<LoginResponse> loginWithFacebook2(final FacebookLoginRequest2 request) {
        return ApiRequests.callForAccount(new Callable<LoginResponse>() {
            @Override
            public LoginResponse call() throws Exception {
                return ApiRequests.service(AccountService.class).loginWithFacebook2(request);
            }
        });
    }

    public static io.reactivex.Single<LoginResponse> signUpWithFacebook(final FacebookSignUpRequest request) {
        return ApiRequests.callForAccount(new Callable<LoginResponse>() {
            @Override
            public LoginResponse call() throws Exception {
                return ApiRequests.service(AccountService.class).signUpWithFacebook(request);
            }
        });
    }

    /**
     * Forwards to the service's logout method, not one named logout2. The void run gives the
     * Completable no value to emit, only completion or an error.
     */
    public static Completable logout2() {
        return ApiRequests.runForAccount(new ApiRequests.ThrowingAction() {
            public void run() throws Exception {
                ApiRequests.service(AccountService.class).logout();
            }
        });
    }

    /**
     * Forwards to checkAzarIdAvailability2 through callOptionalForAccount, so callers get a Maybe
     * and must handle completion without a value as well as a Boolean.
     */
    public static io.reactivex.Maybe<Boolean> checkAzarIdAvailability(final String azarId) {
        return ApiRequests.callOptionalForAccount(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ApiRequests.service(AccountService.class).checkAzarIdAvailability2(azarId);
            }
        });
    }
}
