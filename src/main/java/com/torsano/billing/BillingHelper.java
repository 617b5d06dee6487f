/*
 * Contract for buying gems with RxJava types: products arrive as an Observable list and a purchase
 * as a Completable. The host activity must forward onActivityResult so a purchase flow can finish,
 * and must call dispose when done.
 */
package com.torsano.billing;

import android.app.Activity;
import android.content.Intent;

import com.torsano.model.ItemInfo;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * In-app purchase of gems (IabManager is the implementation).
 */
public interface BillingHelper {
    /**
     * The gem products the store and the server both offer.
     */
    Observable<List<ItemInfo>> observeProducts();

    /**
     * Buys the product and completes once the purchase is reported and consumed.
     */
    Completable launchPurchase(Activity activity, String productId);

    void dispose();

    /**
     * True when the result belonged to a purchase flow.
     */
    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void setListener(PurchaseListener listener);
}
