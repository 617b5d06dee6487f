/*
 * Shows the gem shop: a three-column grid of billing products whose last row spans the full width,
 * the user's gem count, and a content area whose click opens the daily reward dialog. onCreate
 * binds the layout, shows a loading dialog, builds the grid and adapter, then asks the billing
 * helper for products. The product result, or one of two error paths, dismisses that dialog. The
 * gem count, login reward state and product streams are delivered on the main scheduler until the
 * activity is destroyed. A subscription-purchased event from the event bus sets the last row to
 * the received state and starts a one-minute timer that sets it to not-received once the next
 * reward time has passed.
 */
package com.torsano.ui.gemshop;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.exception.GemPurchaseSuspendedException;
import com.torsano.ApiManager;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.DailyGemBoxPopupContext;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.databinding.GemShopBinding;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.LifecycleActivity;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.billing.BillingHelper;
import com.torsano.billing.BillingManager;
import com.torsano.billing.IabException;
import com.torsano.event.GemSubscriptionPurchasedEvent;
import com.torsano.manager.LoginRewardManager;
import com.torsano.model.ItemInfo;
import com.torsano.repository.GemCountCache;
import com.torsano.ui.DailyRewardDialog;
import com.torsano.util.Logger;
import com.torsano.util.ToastUtils;
import com.torsano.widget.AppDialog;
import com.torsano.widget.GemButton;
import com.torsano.widget.LoadingDialog;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Activity for GemShop.
 */
public class GemShopActivity extends LifecycleActivity {

    private static final String TAG = GemShopActivity.class.getSimpleName();

    private GemShopItemListAdapter gemAdapter;
    private GemShopBinding binding;
    private LoadingDialog loadingDialog;
    private BillingHelper billingHelper;

    /**
     * Timer for the reward state; it is replaced on each start and disposed once the reward time
     * has passed.
     */
    private io.reactivex.disposables.Disposable timerSubscription;

    /**
     * The first gem count is shown directly; each later one animates from the value on screen to
     * the new one.
     */
    private boolean firstGemLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindViews();

        loadingDialog = new LoadingDialog(this);
        // Dismissed in onItemsLoaded, showUnexpectedError or showBillingUnavailable, whichever
        // runs first.
        loadingDialog.show();

        // Creates gemAdapter before initBilling starts the product query whose results go into it.
        setupRecyclerView();
        initBilling();

        binding.closeButton.setOnClickListener(v -> finish());
        // Registers onEventMainThread; onDestroy unregisters it.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    private void bindViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_gem_shop);
        binding.setShowEmptyView(true);
        binding.contentLayout.setOnClickListener(v -> DailyRewardDialog.newInstance(DailyGemBoxPopupContext.STORE_BUTTON).show(getFragmentManager(), "DailyRewardDialog"));

        // showEmptyView follows whether a login reward can be claimed, replacing the true set
        // above once the first state arrives.
        LoginRewardManager.observeLoginRewardState().observeOn(AppSchedulers.mainScheduler()).takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY)).subscribe(state -> {
            binding.setShowEmptyView(state.isLoginRewardable());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.logScreen(ScreenName.GEM_SHOP);
    }

    private void initBilling() {
        billingHelper = BillingManager.getBillingHelper();
        queryItems();
    }

    private void setupRecyclerView() {
        // In the three-column grid every product takes one cell and the last adapter row takes all
        // three, starting at column 0. Example: 7 products give 8 rows, so position 7 spans a full
        // row of its own.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return gemAdapter.isFooterPosition(position) ? 3 : 1;
            }

            @Override
            public int getSpanIndex(int position, int spanCount) {
                return gemAdapter.isFooterPosition(position) ? 0 : super.getSpanIndex(position, spanCount);
            }
        });
        binding.itemList.setLayoutManager(layoutManager);

        // A nonzero span count makes the adapter use grid cells with right dividers; 3 matches the
        // layout manager.
        gemAdapter = new GemShopItemListAdapter(3, itemListener);
        binding.itemList.setAdapter(gemAdapter);

        binding.myGem.setUseNumberFormat(true);

        // Errors from the gem count stream are ignored, and the count shown stays unchanged.
        GemCountCache.observeGemCount().observeOn(AppSchedulers.mainScheduler())
                .takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))
                .subscribe(gemCount -> {
                    final GemButton button = binding.myGem;
                    if (firstGemLoad) {
                        button.setGems(gemCount);
                        firstGemLoad = false;
                    } else {
                        button.setAnimateGem(button.getGems(), gemCount);
                    }
                }, throwable -> { });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        // The billing helper handles its own request codes; any result it does not handle goes to
        // the default handling.
        if (!billingHelper.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private final GemShopItemListAdapter.ItemActionListener itemListener = new GemShopItemListAdapter.ItemActionListener() {
        @Override
        public void onItemClick(String productId) {
            // The cached gem count is cleared when the purchase completes or fails.
            billingHelper.launchPurchase(GemShopActivity.this, productId)
                    .doOnTerminate(GemCountCache::clearGemCount)
                    .subscribe(() -> {}, error -> {
                        // This billing response code is not reported to the user.
                        boolean isErrorIgnored = error instanceof IabException && ((IabException) error).getResult().getResponse() == -1005;
                        if (!isErrorIgnored) {
                            Logger.logDebugWithThrowable(TAG, "buy item failed", error);
                            ToastUtils.showToastRes(GemShopActivity.this, R.string.error_purchase_failed, Toast.LENGTH_SHORT);
                        }
                    });
        }

        @Override
        public void onDailyRewardGranted(String producId) {
            // Only logs; nothing else happens in this activity.
            Logger.logDebug(TAG, "onRequestGemSubscriptionPeriodicRewardGrant(): " + producId);
        }
    };

    public void onEventMainThread(GemSubscriptionPurchasedEvent event) {
        Logger.logDebug(TAG, "EventGemSubscriptionPurchased");
        GemCountCache.clearGemCount();
        // Called on the main thread by the event bus, so the adapter can be updated directly
        // before the timer starts.
        gemAdapter.setSubscriptionState(GemShopItemListAdapter.GemSubscriptionState.SUBSCRIBING_RECEIVED);
        startRewardTimer();
    }

    private void queryItems() {
        billingHelper.observeProducts()
                .observeOn(AppSchedulers.mainScheduler())
                .takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))
                .subscribe(this::onItemsLoaded, e -> {
                    Logger.logDebugWithThrowable(TAG, "queryItem() failed", e);

                    // A suspended purchase state is shown inline in the empty view; any other
                    // failure shows the billing-unavailable dialog.
                    if (e instanceof GemPurchaseSuspendedException) {
                        showUnexpectedError();
                    } else {
                        showBillingUnavailable();
                    }
                });


        // Only logs; whatever the feature option says, the product query above has already
        // started.
        if (!isSubscriptionEnabled()) {
            Logger.logVerbose(TAG, "GemSubscription Feature off");
        }
    }

    private boolean isSubscriptionEnabled(){
        LoginResponse loginResponse = ApiManager.getLoginResponse();
        // Boolean.TRUE.equals turns a missing, null or non-Boolean option into false.
        return loginResponse != null && Boolean.TRUE.equals(loginResponse.getFeatureOption("googlePlayGemSubscriptionEnabled"));
    }

    private void startRewardTimer() {
        Logger.logVerbose(TAG, "runTimerForGemSubscriptionDailyReward");

        // The previous timer is disposed first so at most one ticks at a time.
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }

        Long nextPeriodicRewardTime = ApiManager.getNextPeriodicRewardTime();
        if (nextPeriodicRewardTime == null) {
            return;
        }

        // The stored reward time is compared with uptimeMillis, so it must be on the same clock.
        // If that time has already passed, no timer starts and the received state set by the
        // caller stays.
        final long timeRemain = nextPeriodicRewardTime - SystemClock.uptimeMillis();
        if (timeRemain > 0) {
            // The first tick comes one minute after subscribing; each tick reads the reward time
            // again, so a new time from ApiManager is picked up.
            timerSubscription = Observable.interval(1L, TimeUnit.MINUTES)
                    .takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))
                    .observeOn(AppSchedulers.mainScheduler())
                    .subscribe(responce -> {
                        Long nextPeriodicRewardTime2 = ApiManager.getNextPeriodicRewardTime();

                        // Once the time is missing or has passed, the timer disposes itself and
                        // the last row shows the not-received state.
                        if (nextPeriodicRewardTime2 == null || nextPeriodicRewardTime2 <= SystemClock.uptimeMillis()) {
                            Logger.logDebug(TAG, "Stop timer");
                            if (timerSubscription != null) {
                                timerSubscription.dispose();
                                timerSubscription = null;
                            }
                            gemAdapter.setSubscriptionState(GemShopItemListAdapter.GemSubscriptionState.SUBSCRIBING_NOT_RECEIVED);
                        } else {
                            gemAdapter.setSubscriptionState(GemShopItemListAdapter.GemSubscriptionState.SUBSCRIBING_RECEIVED);
                        }
                    }, e -> {
                        Logger.logError(TAG, "Error on Timer : " + e);
                    });
        }
    }

    private void showUnexpectedError() {
        // Skipped while the activity is finishing, so no views are changed and no dialog is shown
        // on a closing screen.
        if (isFinishing()) {
            return;
        }
        loadingDialog.dismiss();
        // The image is placed above the text, in the top drawable slot.
        binding.emptyViewText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_none_blockfriends, 0, 0);
        binding.emptyViewText.setText(R.string.gemshop_380_unexpected_error);
        setContentVisible(true);
    }

    private void showBillingUnavailable() {
        if (isFinishing()) {
            return;
        }
        setContentVisible(true);
        loadingDialog.dismiss();
        new AppDialog.Builder(this)
                .setMessage((ApiManager.isGooglePlayServicesAvailable(this)
                        ? R.string.iabhelper_billing_unavailable
                        : R.string.iabhelper_billing_unavailable_no_google))
                .setPositiveButton(R.string.ok, null)
                .build()
                .show();
    }

    public void onItemsLoaded(final List<? extends ItemInfo> items) {
        loadingDialog.dismiss();
        // A non-empty list replaces the adapter's items and hides the empty view.
        if (items.size() > 0) {
            gemAdapter.setItems(items);
            setContentVisible(false);
        } else if (gemAdapter.getItemCount() == 0) {
            setContentVisible(true);
        }
    }

    /**
     * A true value shows the empty view and hides both the grid and its divider; false does the
     * opposite.
     */
    private void setContentVisible(boolean isEmpty) {
        binding.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        binding.itemList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        binding.itemListDivider.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the fields below are cleared, so no event reaches a destroyed
        // activity.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        billingHelper = null;
        binding = null;
        super.onDestroy();
    }
}
