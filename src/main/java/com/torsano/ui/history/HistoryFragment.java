/*
 * Shows the history list in a two-column grid fed by HistoryRepository through HistoryAdapter, and
 * handles the adapter's callbacks to open a chat, show a profile popup, or offer report and
 * delete. onCreate gets the history database, purges old entries on a background thread and
 * registers for EventBus events, which update the repository. onActivityCreated builds the adapter
 * and subscriptions that end at DESTROY_VIEW; onDestroyView drops the view references, and
 * onDestroy unregisters and closes the database. A screen view is logged while the fragment is
 * resumed and the page is fully visible.
 */
package com.torsano.ui.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dramezo.api.dto.MatchReportRequest;
import com.torsano.ReportUserTask;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.AdjustEventInfo;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.databinding.FragmentHistoryBinding;
import com.torsano.base.FragmentLifecycle;
import com.torsano.base.dialog.Dialogs;
import com.torsano.base.optional.Optional;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.event.NoticeEvent;
import com.torsano.event.UserProfileEvent;
import com.torsano.model.ChatRoomInfo;
import com.torsano.model.HistoryInfo;
import com.torsano.repository.HistoryRepository;
import com.torsano.ui.friend.ProfilePopupActivity;
import com.torsano.ui.main.MainPage;
import com.torsano.ui.main.MainPageListener;
import com.torsano.ui.main.PageVisibilityHolder;
import com.torsano.ui.message.MessageRoomActivity;
import com.torsano.util.DecorationProvider;
import com.torsano.util.Logger;
import com.torsano.util.PageVisibility;
import com.torsano.util.ToastUtils;
import com.torsano.util.database.HistoryDatabase;
import com.torsano.widget.AppDialog;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.Arrays;

public class HistoryFragment extends PageVisibilityHolder implements HistoryAdapter.Listener {

    private static final String TAG = HistoryFragment.class.getSimpleName();

    private FragmentHistoryBinding binding;
    private HistoryAdapter adapter;
    /**
     * Set in onCreate and closed in onDestroy.
     */
    private HistoryDatabase historyStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity().getApplicationContext();
        // Fetched only when not already set.
        if (historyStore == null) {
            historyStore = HistoryDatabase.getInstance(context);
        }
        if (historyStore != null) {
            // The purge runs on its own thread so it does not block the main thread during
            // creation.
            new Thread(() -> historyStore.deleteOldEntries()).start();
        }
        // Pairs with the unregister in onDestroy; the onEventMainThread methods get events only
        // while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the root and the container attaches
        // it.
        binding = DataBindingUtil
                .inflate(inflater, R.layout.fragment_history, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // findHost looks for a host of the given type; when none is found, no decoration helper is
        // set on the binding.
        DecorationProvider decorationProvider = findHost(DecorationProvider.class);
        if (decorationProvider != null) {
            binding.setDecorationHelper(decorationProvider.getDecorationHelper());
        }
        // Passing the DESTROY_VIEW signal ends the adapter's subscription to the history stream
        // when the view goes away.
        adapter = new HistoryAdapter(HistoryRepository.observeHistory(),
                awaitLifecycle(FragmentLifecycle.DESTROY_VIEW), this);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // The adapter's lookup decides how many of the two columns each item spans.
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.setAdapter(adapter);
        binding.backButton.setOnClickListener(view -> {
            MainPageListener pageListener = findHost(MainPageListener.class);
            if (pageListener != null) {
                // The back button switches to the chat page.
                pageListener.showPage(MainPage.CHAT, true);
            }
        });
        binding.emptyMessageView.setOnClickListener(view -> {
            MainPageListener pageListener = findHost(MainPageListener.class);
            if (pageListener != null) {
                // The event is tracked only when a host page listener exists, right before the
                // tabs are shown.
                Adjust.trackEvent(new AdjustEvent(AdjustEventInfo.MATCH_TRIAL.getToken()));
                pageListener.setTabsVisible(true);
            }
        });

        // Called last, once the binding and adapter are ready.
        observeScreenVisibility();
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment holds no destroyed views; onActivityCreated makes new ones when
        // the view is rebuilt.
        adapter = null;
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        historyStore.close();
        super.onDestroy();
    }

    private void observeScreenVisibility() {
        // combineLatest recomputes on every change of either stream: HISTORY when the lifecycle
        // includes RESUME and the page is fully visible, otherwise empty. distinctUntilChanged
        // drops repeats, so the screen stays logged once while both conditions keep holding.
        Observable.combineLatest(observeLifecycle(),
                getPageVisibilityStream(),
                (lifecycle, pageVisibility) -> {
                    if (FragmentLifecycle.RESUME.intersects(lifecycle)
                            && pageVisibility == PageVisibility.VISIBLE_COMPLETELY) {
                        return Optional.of(ScreenName.HISTORY);
                    } else {
                        return Optional.<ScreenName>empty();
                    }
                })
                .distinctUntilChanged()
                .compose(RxTransformers.ObservableTransformers.transformer())
                .observeOn(AppSchedulers.mainScheduler())
                .takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW))
                .subscribe((Consumer<ScreenName>) Analytics::logScreen, (Consumer<Throwable>) error -> {
                });
    }

    /**
     * Same steps as onItemOpened, but with the activity passed in by the caller.
     */
    public static void openChatRoom(HistoryInfo info, Activity context) {
        ChatRoomInfo chatRoomInfo = new ChatRoomInfo(info);
        MessageRoomActivity.launch(chatRoomInfo, context);
    }

    public void onEventMainThread(UserProfileEvent event) {
        String friendId = event.getUserId();
        String userNo = event.getProfile().getFriendId();
        // TextUtils.isEmpty covers both null and "", so both ids must hold text before the
        // repository links them.
        if (!TextUtils.isEmpty(friendId) && !TextUtils.isEmpty(userNo)) {
            HistoryRepository.updateMatchFriend(friendId, userNo);
        }
    }

    public void onEventMainThread(NoticeEvent event) {
        // The notice text goes straight to the repository.
        HistoryRepository.acceptFriendRequest(event.getNoticeText());
    }

    @Override
    public void onItemRemoved(HistoryInfo info) {
        // A removal from the adapter only opens the report and delete menu; the item is deleted
        // only after a confirmation.
        showItemMenu(info);
    }

    private void showItemMenu(HistoryInfo info) {
        Activity activity = getActivity();

        // The callback may arrive while the fragment is detached, and getActivity then returns
        // null.
        if (activity == null) {
            return;
        }

        // The order matters: index 0 maps to report and index 1 to delete in the switch below.
        String[] menuItems = {
                activity.getString(R.string.report_short),
                activity.getString(R.string.delete),
        };

        // The selection stream ends when the view is destroyed, and errors are ignored.
        Dialogs.showSelection(activity, info.getSimpleName(), Arrays.asList(menuItems))
                .compose(RxTransformers.SingleTransformers.takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW)))
                .subscribe(selection -> {
                    // Any other index does nothing.
                    switch (selection.getIndex()) {
                        case 0:
                            reportHistory(info);
                            break;
                        case 1:
                            confirmDelete(info);
                            break;
                    }
                }, error -> {
                });
    }

    private void reportHistory(HistoryInfo historyInfo) {
        new AppDialog.Builder(getActivity())
                .setTitle(R.string.report)
                .setMessage(R.string.assure_user_report)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.report_short, (dialog, which) -> {
                    // Every report made here uses the same reason code "VERBAL_ABUSE" and the
                    // value "TIME_MACHINE"; only the username changes.
                    MatchReportRequest matchReportRequest =
                            new MatchReportRequest(historyInfo.getUsername(), null,
                                    "VERBAL_ABUSE", "TIME_MACHINE");
                    new ReportUserTask().execute(matchReportRequest);
                    // The item is removed and the toast shown right after the task starts, without
                    // waiting for its result.
                    HistoryRepository.removeHistoryItemById(historyInfo.getUserNo());
                    ToastUtils.showToastRes(getActivity(), R.string.report_complete, Toast.LENGTH_LONG);
                })
                .create()
                .show();
    }

    private void confirmDelete(HistoryInfo historyInfo) {
        new AppDialog.Builder(getActivity())
                .setMessage(R.string.history_delete_warning)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Removal is by user number, matching the report path above.
                    HistoryRepository.removeHistoryItemById(historyInfo.getUserNo());
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                })
                .show();
    }

    @Override
    public void onItemOpened(HistoryInfo info) {
        Activity activity = getActivity();
        if (activity != null) {
            ChatRoomInfo chatRoomInfo = new ChatRoomInfo(info);
            MessageRoomActivity.launch(chatRoomInfo, activity);
        }
    }

    @Override
    public void onItemShared(HistoryInfo info) {
        Activity activity = getActivity();
        if (activity != null) {
            // The HISTORY referrer tells the popup it was opened from this screen.
            ProfilePopupActivity.ProfilePopupContext context =
                    new ProfilePopupActivity.ProfilePopupContext(info, ProfilePopupActivity.Referrer.HISTORY);
            Intent intent = ProfilePopupActivity.createIntent(activity, context);
            startActivity(intent);
        }
    }

    // Scrolls back to the top unless the page is fully visible and running
    @Override
    public void onItemsUpdated() {
        // Either condition alone resets the scroll; only a page that is fully visible and not
        // paused keeps its scroll position.
        if (getVisibility() != PageVisibility.VISIBLE_COMPLETELY ||
                FragmentLifecycle.PAUSE.intersects(getCurrentState())) {
            binding.recyclerView.scrollToPosition(0);
        }
    }
}
