package com.dramezo.api.service.android;

import com.dramezo.api.dto.PurchaseResponse;
import com.dramezo.api.dto.android.GooglePlayProductInfo;
import com.dramezo.api.dto.android.GooglePlayPurchase;
import com.torsano.common.ApiCalls;

import io.reactivex.a_2;
import io.reactivex.j;
import io.reactivex.w;

import java.util.concurrent.Callable;

/**
 * Static factories that wrap single GooglePlayIabService calls. The service call sits inside
 * call() or run(), so invoking a factory method does not contact the service by itself.
 */
public final class GooglePlayIabRequests {

    public static w<GooglePlayProductInfo[]> fetchProductInfos() {
        return ApiCalls.singleWithErrors(new Callable<GooglePlayProductInfo[]>() {
            @Override
            public GooglePlayProductInfo[] call() throws Exception {
                return ApiCalls.getService(GooglePlayIabService.class).getGooglePlayProductInfos();
            }
        });
    }

    /**
     * productId is final because the anonymous Callable captures it.
     */
    public static w<String> fetchDeveloperPayload(final String productId) {
        return ApiCalls.singleWithErrors(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return ApiCalls.getService(GooglePlayIabService.class).generateDeveloperPayload(productId);
            }
        });
    }

    /**
     * Goes through observableWithErrors, not singleWithErrors like the two factories above, so its
     * return type differs from theirs.
     */
    public static j<PurchaseResponse> submitPurchase(final GooglePlayPurchase purchase) {
        return ApiCalls.observableWithErrors(new Callable<PurchaseResponse>() {
            @Override
            public PurchaseResponse call() throws Exception {
                return ApiCalls.getService(GooglePlayIabService.class).notifyGooglePlayPurchaseV2(purchase);
            }
        });
    }

    /**
     * Uses the ThrowingAction variant because notifyGooglePlayConsume returns void.
     */
    public static a_2 consumePurchase(final String purchaseToken) {
        return ApiCalls.completableWithErrors(new ApiCalls.ThrowingAction() {
            @Override
            public void run() throws Exception {
                ApiCalls.getService(GooglePlayIabService.class).notifyGooglePlayConsume(purchaseToken);
            }
        });
    }

}
