/*
 * Runs the Google Play in-app purchase flow on top of a shared IabHelper. The helper is set up
 * once, then used to query inventory against the server's product list and to launch purchases.
 * Each purchase is reported to the server, consumed on the device, and then its consumption is
 * reported. The token is written to a SharedPreferences set between the local consume and the
 * server confirmation, so a consumption that was never reported is sent again on the next
 * observeProducts or launchPurchase subscription. dispose resets all three caches together.
 */
package com.torsano.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.dramezo.api.dto.PurchaseResponse
import com.dramezo.api.dto.android.GooglePlayProductInfo
import com.dramezo.api.dto.android.GooglePlayPurchase
import com.dramezo.api.exception.AuthenticationException
import com.dramezo.api.service.android.GooglePlayIabRequests
import com.torsano.AzarApplication
import com.torsano.analytics.AdjustEventInfo
import com.torsano.android.R
import com.torsano.base.cache.ReplayCache
import com.torsano.base.cache.SingleCache
import com.torsano.base.dialog.Dialogs
import com.torsano.base.optional.Lazy
import com.torsano.base.rx.takeUntil
import com.torsano.base.thread.AppSchedulers
import com.torsano.model.ItemInfo
import com.torsano.util.Logger
import com.torsano.util.RetryWithBackoff
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Random
import java.util.concurrent.CancellationException

class IabManager : BillingHelper {

    private val random = Random()

    private val preferences =
        AzarApplication.getInstance().getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE)

    private val helperCache = Lazy.lazyMode(true) { IabHelper(AzarApplication.getInstance()) }

    /**
     * Setup callback drives the Single: a successful result emits the shared helper, any other
     * result fails with an IabException carrying that result.
     */
    private val connectorCache = SingleCache<IabHelper> {
        Single.create<IabHelper> { emitter ->
            val helper = helperCache.getValue()
            helper.startSetup { result -> if (result.isSuccess) emitter.onSuccess(helper) else emitter.onError(IabException(result)) }
        }
    }

    /**
     * Zips the set-up helper with the server product list, then queries the product ids on the io
     * scheduler. A CancellationException ends the stream empty instead of failing it.
     */
    private val inventoryCache = ReplayCache<InventoryData> {
        Singles.zip(connectorCache.get(), GooglePlayIabRequests.fetchProductInfos()) { helper, productInfos: Array<GooglePlayProductInfo> ->
            Logger.logDebug(TAG, "productInfos = " + Arrays.toString(productInfos))
            Single.fromCallable { helper.queryInventory(true, productInfos.map { it.productIds }) }
                .map { inventory ->
                    Logger.logDebug(TAG, "inventory = $inventory")
                    InventoryData(inventory, productInfos)
                }
                .subscribeOn(Schedulers.io())
        }.flatMap { it }.toObservable().onErrorResumeNext { throwable: Throwable ->
            if (throwable is CancellationException) Observable.empty<InventoryData>() else Observable.error<InventoryData>(throwable)
        }
    }

    private var listener: PurchaseListener? = null

    /**
     * Each inventory emission first settles purchases left in it, then maps to item infos.
     * Subscribing also resends pending consume notifications.
     */
    override fun observeProducts(): Observable<List<ItemInfo>> {
        return inventoryCache.observe()
                .doOnNext { consumeInventory(it.inventory) }
                .map { it.itemInfos }
                .doOnSubscribe { consumeUnnotified() }
                .observeOn(AppSchedulers.mainScheduler())
    }

    override fun launchPurchase(activity: Activity, productId: String): Completable {
        val weakActivity: WeakReference<Activity> = WeakReference(activity)
        // The activity is held weakly so the pending purchase flow does not keep it alive. The
        // developer payload is fetched from the server in parallel with helper setup.
        return Singles.zip(connectorCache.get(), GooglePlayIabRequests.fetchDeveloperPayload(productId)) { iabHelper, payload: String ->
            startPurchaseFlow(weakActivity, iabHelper, productId, payload, "inapp")
        }
            .flatMap { it }
            .flatMapCompletable { purchase ->
                notifyPurchase(purchase)
                        .flatMapCompletable { _ -> consumePurchase(purchase) }
                        .andThen(notifyConsume(purchase.token))
                    .takeUntil(Dialogs.showProgress(activity, R.string.loading, false))
            }
            .doOnSubscribe { consumeUnnotified() }
            .subscribeOn(AppSchedulers.mainScheduler())
    }

    override fun dispose() {
        connectorCache.reset()
        helperCache.getAndReset()?.dispose()
        inventoryCache.terminate()
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // peekValue does not create a helper, so this returns false when no purchase flow could
        // have started and the caller keeps the result.
        return helperCache.peekValue()?.handleActivityResult(WeakReference(activity), requestCode, resultCode, data) ?: false
    }

    private fun startPurchaseFlow(activity: WeakReference<Activity>, helper: IabHelper, sku: String, payload: String, type: String): Single<Purchase> {
        return Single.create<Purchase> { emitter ->
            val requestCode = random.nextInt(1 shl 16)
            when (type) {
                "inapp" -> helper.launchPurchaseFlow(activity, sku, requestCode, { _, result, purchase -> if (result.isSuccess) emitter.onSuccess(purchase) else emitter.onError(IabException(result)) }, payload)
                else -> emitter.onError(IllegalArgumentException())
            }
        }
    }

    private fun notifyPurchase(purchase: Purchase): Single<PurchaseResponse> {
        // Revenue tracking is fire-and-forget inside the flatMap, so its failure does not affect
        // submission.
        return transformPurchaseData(purchase)
            .flatMap { purchaseData -> trackRevenue(purchaseData); GooglePlayIabRequests.submitPurchase(purchaseData).toSingle() }
            .doOnSuccess { response -> response.inventoryItems?.apply { find { it.categoryId == "GEMS" }?.let { listener?.onGemsPurchased(it.quantity ?: 0L) } } }
            .retryWhen(RetryWithBackoff { it !is AuthenticationException }.flowableRetryHandler())
    }

    private fun trackRevenue(purchase: GooglePlayPurchase) {
        // Runs on the main scheduler; failures are only logged.
        Completable.fromAction {
            Logger.logError(TAG, "purchase = $purchase")
            val event = AdjustEvent(AdjustEventInfo.PURCHASE.token)
            event.setRevenue(purchase.price.toDouble(), purchase.currencyCode)
            Adjust.trackEvent(event)
        }.subscribeOn(AppSchedulers.mainScheduler())
            .subscribe({}, { throwable -> Logger.logErrorWithThrowable(TAG, "trackRevenue is failed", throwable) })
    }

    private fun transformPurchaseData(purchase: Purchase): Single<GooglePlayPurchase> {
        return inventoryCache.observe().firstOrError()
                .map {
                    val skuDetails = it.inventory.getSkuDetails(purchase.sku) ?: throw IllegalArgumentException()
                    // Price comes from micros: 2990000 / 1E6 gives "2.99". An unknown sku throws,
                    // which fails notifyPurchase before anything is consumed.
                    GooglePlayPurchase(purchase.orderId, purchase.developerPayload, (skuDetails.priceAmountMicros / 1E6).toString(), skuDetails.priceCurrencyCode)
                }
    }

    private fun consumePurchase(purchase: Purchase): Completable {
        return connectorCache.get().observeOn(Schedulers.io())
                .doOnSuccess { it.consume(purchase); storeUnnotified(loadUnnotified() + purchase.token) }
                .toCompletable()
    }

    private fun notifyConsume(token: String): Completable {
        return GooglePlayIabRequests.consumePurchase(token)
            .retryWhen(RetryWithBackoff { it !is AuthenticationException }.flowableRetryHandler())
            .observeOn(AppSchedulers.mainScheduler())
            .doOnComplete { storeUnnotified(loadUnnotified() - token) }
    }

    private fun consumeUnnotified() {
        // Errors are swallowed; failed tokens stay stored for the next attempt.
        Observable.fromIterable(loadUnnotified()).flatMapCompletable { notifyConsume(it) }.subscribe({}, {})
    }

    private fun consumeInventory(inventory: Inventory) {
        // onErrorComplete per purchase keeps one failing purchase from stopping the rest.
        Observable.fromIterable(inventory.allPurchases)
            .filter { "inapp" == it.itemType }
            .flatMapCompletable { purchase -> notifyPurchase(purchase).flatMapCompletable { _ -> consumePurchase(purchase) }.andThen(notifyConsume(purchase.token)).onErrorComplete() }
            .subscribe({}, {})
    }

    override fun setListener(listener: PurchaseListener?) {
        this.listener = listener
    }

    // Tokens consumed locally whose consumption has not been reported to the server yet
    private fun loadUnnotified(): Set<String> = preferences.getStringSet("unnotifiedConsumes", emptySet()) ?: emptySet()
    /**
     * An empty set removes the key instead of storing an empty set; loadUnnotified returns an
     * empty set in both cases.
     */
    private fun storeUnnotified(unnotified: Set<String>) {
        if (unnotified.isEmpty()) preferences.edit().remove("unnotifiedConsumes").apply()
        else preferences.edit().putStringSet("unnotifiedConsumes", unnotified).apply()
    }

    private class InventoryData(val inventory: Inventory, val productInfos: Array<GooglePlayProductInfo>) {
        /**
         * Computed once on first access. Products whose ids have no SKU details in the inventory
         * are dropped from the list.
         */
        val itemInfos: List<ItemInfo> by lazy {
            productInfos.mapNotNull { info ->
                inventory.getSkuDetails(info.productIds)?.let {
                    ItemInfo(info.productIds, it.price, info.newDescription,
                        info.oldDescription, info.isSelected, info.iconId, info.overlayIconId, info.badgeInfo?.url)
                }
            }
        }
    }

    companion object {
        private const val TAG: String = "IabManager"
    }
}
