/*
 * Decides whether the user may go ahead with a gem-priced action and reports the outcome through
 * Callback. start reads the current gem count while a loading dialog is shown. If the count is
 * below the price, it shows a shop prompt. Otherwise it asks for confirmation only when the price
 * differs from the one last stored under PREFS_NOTIFIED_GEM_PRICE, and confirms at once when it
 * matches. The lookup and its result are dropped if the activity is destroyed first.
 */
package com.torsano.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsano.ApiManager;
import com.torsano.android.R;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.LifecycleActivity;
import com.torsano.base.dialog.Dialogs;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.model.ChatRoomInfo;
import com.torsano.repository.GemCountCache;
import com.torsano.widget.AppDialog;

import io.reactivex.Observable;
import io.reactivex.Single;

public class GemRequiredChecker
{
    final LifecycleActivity activity;
    private final ChatRoomInfo chatRoom;
    private final Integer gemPrice;
    private Callback callback;

    public GemRequiredChecker(LifecycleActivity activity, ChatRoomInfo chatRoom, Integer gemPrice)
    {
        this.activity = activity;
        this.chatRoom = chatRoom;
        this.gemPrice = gemPrice;
    }

    private static void openGemShop(Context context)
    {
        Navigator.openGemShop(context);
    }

    private void markGemPriceNotified()
    {
        final SharedPreferences preferences = activity.getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            preferences.edit().putInt("PREFS_NOTIFIED_GEM_PRICE", gemPrice).apply();
        }
    }

    /**
     * Emits true when a shortfall dialog was shown and false otherwise. A gem stream that ends
     * empty counts as 0 gems. Any error also yields false, so start then proceeds as if the gems
     * were enough.
     */
    private Single<Boolean> checkGemRequirement()
    {
        return
            GemCountCache.observeGemCount()
                .first(Long.valueOf(0L))
                .observeOn(AppSchedulers.mainScheduler())
                .compose(RxTransformers.SingleTransformers.takeUntil(Observable.merge(
                    activity.awaitLifecycle(ActivityLifecycle.DESTROY),
                    Dialogs.showLoading(activity, activity.getString(R.string.loading), true))))
                .map(gem -> {
                    // Example: 5 gems against a price of 10 records 10 as notified and shows the
                    // shop prompt. Its only button opens the shop and reports onCancelled.
                    if (gem < gemPrice)
                    {
                        // Recording the price here means that, once the user has enough gems at
                        // this same price, saveGemPriceIfChanged finds it stored and start
                        // confirms without asking.
                        markGemPriceNotified();

                        final AppDialog.Builder builder = new AppDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.chat_history_friendship_explanation,
                            gemPrice).replace(activity.getString(R.string.add_friend), activity.getString(R.string.startchat)))
                            .setTitle(R.string.gem_required_popup_title)
                            .setCancelable(false)
                            .setPositiveButton(R.string.entershop, (dialog, which) -> {
                                openGemShop(activity);
                                if (callback != null)
                                {
                                    callback.onCancelled();
                                }
                            });

                        final AppDialog dialog = builder.create();
                        dialog.show();

                        return true;
                    }
                    else
                    {
                        return false;
                    }
                })
                .onErrorReturn(error -> false);
    }

    /**
     * Stores the price and returns true only when it differs from the stored one. The stored
     * default is 0, so the first check of any positive price returns true.
     */
    private boolean saveGemPriceIfChanged()
    {
        final SharedPreferences preferences = activity.getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            if (preferences.getInt("PREFS_NOTIFIED_GEM_PRICE", 0) != gemPrice)
            {
                preferences.edit().putInt("PREFS_NOTIFIED_GEM_PRICE", gemPrice).apply();
                return true;
            }
        }

        return false;
    }

    /**
     * The message shows ApiManager's cost for "REQUEST_FRIEND", with the add-friend wording
     * replaced by the start-chat wording. OK confirms and Cancel reports onCancelled.
     */
    private void showGemRequiredDialog()
    {
        if (!activity.isFinishing())
        {
            final AppDialog.Builder builder = new AppDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.chat_history_friendship_explanation,
                ApiManager.getGemCost("REQUEST_FRIEND")).replace(activity.getString(R.string.add_friend), activity.getString(R.string.startchat)))
                .setTitle(R.string.gem_required_popup_title)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, (dialog, which) -> notifyConfirmed())
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();

                    if (callback != null)
                    {
                        callback.onCancelled();
                    }
                });


            AppDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void notifyConfirmed()
    {
        if (callback != null)
        {
            callback.onConfirmed();
        }
    }

    /**
     * Keeps the callback for the dialog buttons. A true result ends here, because the shop
     * prompt's button reports the outcome.
     */
    public void start(Callback callback)
    {
        this.callback = callback;
        checkGemRequirement()
            .compose(RxTransformers.SingleTransformers.takeUntil(activity.awaitLifecycle(ActivityLifecycle.DESTROY)))
            .subscribe(gemIssue -> {
                if (!gemIssue)
                {
                    if (saveGemPriceIfChanged())
                    {
                        showGemRequiredDialog();
                    }
                    else
                    {
                        notifyConfirmed();
                    }
                }
            });
    }

    public interface Callback
    {
        void onConfirmed();

        void onCancelled();
    }
}
