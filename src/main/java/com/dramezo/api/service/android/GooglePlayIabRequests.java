/*
 * Wraps blocking GooglePlayIabService calls in RxJava Single, Maybe and Completable values built
 * by ApiRequests helpers. Each helper gets a Callable or ThrowingAction whose body fetches the
 * service through ApiRequests.getService and makes exactly one call, and the class keeps no state.
 */
package com.dramezo.api.service.android;

import com.dramezo.api.dto.PurchaseResponse;
import com.dramezo.api.dto.android.GooglePlayProductInfo;
import com.dramezo.api.dto.android.GooglePlayPurchase;
import com.torsano.common.ApiRequests;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.concurrent.Callable;

public final class GooglePlayIabRequests {

    public static Single<GooglePlayProductInfo[]> fetchProductInfos() {
        return ApiRequests.singleWithErrors(new Callable<GooglePlayProductInfo[]>() {
            @Override
            public GooglePlayProductInfo[] call() throws Exception {
                // Service lookup sits inside call(), so it happens when the callable runs, not
                // when fetchProductInfos is invoked.
                return ApiRequests.getService(GooglePlayIabService.class).getGooglePlayProductInfos();
            }
        });
    }

    public static Single<String> fetchDeveloperPayload(final String productId) {
        return ApiRequests.singleWithErrors(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return ApiRequests.getService(GooglePlayIabService.class).generateDeveloperPayload(productId);
            }
        });
    }

    /**
     * Goes through observableWithErrors and returns a Maybe, so subscribers must handle completion
     * without a PurchaseResponse.
     */
    public static Maybe<PurchaseResponse> submitPurchase(final GooglePlayPurchase purchase) {
        return ApiRequests.observableWithErrors(new Callable<PurchaseResponse>() {
            @Override
            public PurchaseResponse call() throws Exception {
                return ApiRequests.getService(GooglePlayIabService.class).notifyGooglePlayPurchaseV2(purchase);
            }
        });
    }

    /**
     * The consume call returns nothing, hence a ThrowingAction exposed as a Completable.
     */
    public static Completable consumePurchase(final String purchaseToken) {
        return ApiRequests.completableWithErrors(new ApiRequests.ThrowingAction() {
            @Override
            public void run() throws Exception {
                ApiRequests.getService(GooglePlayIabService.class).notifyGooglePlayConsume(purchaseToken);
            }
        });
    }

}
