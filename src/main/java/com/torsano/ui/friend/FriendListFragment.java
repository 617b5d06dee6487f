/*
 * Shows the user's friend list in a RecyclerView driven by FriendAdapter, and switches to an
 * empty-state layout with links to Facebook auto-add and matching when there are no friends.
 * onActivityCreated builds the adapter, which starts its own database loads, and also fetches the
 * list through FriendListSyncer and hands it to the adapter. Handlers for greenrobot EventBus
 * events, registered in onCreate and unregistered in onDestroy, add, remove or reload friends on
 * the main thread. The binding is created in onCreateView and the adapter in onActivityCreated,
 * and onDestroyView nulls both, so every handler checks them for null before use.
 */
package com.torsano.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.FriendRequestResponse;
import com.torsano.ApiManager;
import com.torsano.FriendListSyncer;
import com.torsano.MainActivity;
import com.torsano.MoreActivity;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.AdjustEventInfo;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.base.FragmentLifecycle;
import com.torsano.base.LifecycleFragment;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.databinding.FragmentFriendListBinding;
import com.torsano.event.CallEvent;
import com.torsano.event.ChatRoomClosedEvent;
import com.torsano.event.FriendListRefreshEvent;
import com.torsano.event.FriendListSyncEvent;
import com.torsano.event.MatchLocationEvent;
import com.torsano.event.NameEvent;
import com.torsano.event.ReportEvent;
import com.torsano.event.FacebookFriendsSettingChangedEvent;
import com.torsano.event.UserProfileChangedEvent;
import com.torsano.event.UserProfileEvent;
import com.torsano.login.LoginManager2;
import com.torsano.model.FriendEntry;
import com.torsano.model.UserProfileInfo;
import com.torsano.util.BadgeManager;
import com.torsano.util.Logger;
import com.torsano.widget.AppDialog;

import de.greenrobot.event.EventBus;

public class FriendListFragment extends LifecycleFragment {

    private static final String TAG = FriendListFragment.class.getSimpleName();

    private FragmentFriendListBinding binding;
    private FriendAdapter adapter;
    /**
     * Application context taken in onCreate and passed to FriendListSyncer in loadFriendList and
     * the chat-room handler.
     */
    private Context appContext;
    /**
     * Built on the first call to showAutoAddDialog and reused afterwards.
     */
    private AppDialog autoAddDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        // Registration spans the whole fragment life, which is longer than the view's, so handlers
        // can run while adapter and binding are null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_friend_list, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        // Creating the adapter starts its three database loads, because its constructor calls
        // setLoading(true).
        adapter = new FriendAdapter(this);
        final RecyclerView recyclerView = binding.friendList;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Starts with row 1 at the top, so row 0 above it stays hidden until the user scrolls up.
        scrollPastSearchBar();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            final int searchBarHeight = getResources().getDimensionPixelSize(R.dimen.friend_list_search_bar_height);

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling stops, a partly visible top bar is either shown fully or hidden.
                // With a 100 px bar, an offset of 30 scrolls back to 0 and an offset of 70 scrolls
                // past the bar; offsets of 0, or of 100 and more, are left alone.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int verticalOffset = recyclerView.computeVerticalScrollOffset();
                    if ((verticalOffset < searchBarHeight) && (verticalOffset != 0)) {

                        if (verticalOffset < searchBarHeight / 2) {
                            recyclerView.smoothScrollToPosition(0);
                            return;
                        }
                        scrollPastSearchBar();
                    }
                }
            }
        });

        // Sets the first list or empty state from the adapter's current count; later changes
        // arrive through onFriendCountChanged.
        updateEmptyState();

        new MoreActivity.FacebookFriendsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        loadFriendList();
    }

    @Override
    public void onDestroyView() {
        // Nulling these lets handlers and asynchronous callbacks that outlive the view detect that
        // it is gone and do nothing.
        adapter = null;
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy()");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A missing adapter is treated as having no friends.
     */
    private void updateEmptyState() {
        boolean hasFriends = adapter != null && (adapter.getFriendCount() > 0);
        updateListVisibility(hasFriends);
    }

    private void updateListVisibility(boolean hasFriends) {
        if (binding == null) {
            return;
        }

        // The layout's loading variable is true whenever there are no friends, whether or not a
        // load is still running.
        binding.setLoading(!hasFriends);
        RecyclerView recyclerView = binding.friendList;
        if (hasFriends) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            bindEmptyViews();
        }

        // The current adapter is attached again on every visibility change.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called by FriendAdapter after the friends section loads or changes, and from onStart; any
     * positive count shows the list.
     */
    public void onFriendCountChanged(int count) {
        updateListVisibility(count > 0);
    }

    /**
     * Wires the empty-state views. The count label opens the auto-add dialog and is hidden unless
     * getStateHolder() is true. The subtitle tracks a trial event, shows the main tabs and
     * finishes this fragment's activity.
     */
    private void bindEmptyViews() {
        if (binding == null) {
            return;
        }

        TextView countLabel = binding.countLabel;
        View subtitle = binding.subtitleView;

        if (!getStateHolder()) {
            countLabel.setVisibility(View.GONE);
        }
        countLabel.setOnClickListener(v -> showAutoAddDialog());

        subtitle.setOnClickListener(v -> {
            MainActivity activity = MainActivity.getInstance();
            Activity fragmentActivity = getActivity();

            // Both the main screen and this fragment's activity must still exist; otherwise the
            // tap does nothing.
            if ((activity != null) && (fragmentActivity != null)) {
                Adjust.trackEvent(new AdjustEvent(AdjustEventInfo.MATCH_TRIAL.getToken()));
                activity.setTabsVisible(true);
                fragmentActivity.finish();
            }
        });
    }

    /**
     * True only for a Facebook login with Facebook friends enabled and auto-add not yet turned on.
     * FriendAdapter reads it on every count and view-type query to decide whether the footer row
     * exists, and bindEmptyViews uses it for the count label.
     */
    public static boolean getStateHolder() {
        UserProfileInfo profileInfo = LoginManager2.getUserProfileInfo2();
        return profileInfo != null && profileInfo.getLoginType().equals("FACEBOOK") && ApiManager.isFacebookFriendsEnabled() && !ApiManager.hasAutoAddFacebookFriendBeenOn();
    }

    public void showAutoAddDialog() {
        // A second tap while the dialog is showing does nothing, because show is skipped below.
        if (autoAddDialog == null) {
            autoAddDialog = new AppDialog.Builder(getActivity())
                    .setTitle(R.string.settings_auto_add_facebook_friend)
                    .setCancelable(true)
                    .setMessage(R.string.facebook_auto_popup)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // On OK the count label is hidden, Facebook friends are marked enabled and
                        // saved in the background, and the list is redrawn so the footer row is
                        // recounted against getStateHolder().
                        if (binding != null) {
                            binding.countLabel.setVisibility(View.GONE);
                        }
                        ApiManager.setFacebookFriendsDisabled(false);
                        new MoreActivity.FacebookFriendsSaver(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .create();
        }

        if (!autoAddDialog.isShowing()) {
            autoAddDialog.show();
        }
    }

    /**
     * Puts row 1 at the top edge with no offset, leaving row 0 above the viewport; it is used at
     * start, by the scroll snap and before search opens.
     */
    public void scrollPastSearchBar() {
        if (binding == null) {
            return;
        }
        int searchBarPos = 1;
        LinearLayoutManager llm = (LinearLayoutManager) binding.friendList.getLayoutManager();
        llm.scrollToPositionWithOffset(searchBarPos, 0);
    }

    private void loadFriendList() {
        // Fetches on the io scheduler and delivers on the main scheduler. The subscription is not
        // tied to the view lifecycle, so the adapter null check covers results that arrive after
        // onDestroyView.
        new FriendListSyncer(appContext).getFriends().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AppSchedulers.mainScheduler()).subscribe(friends -> {
            if (adapter != null) {
                Logger.logDebug(TAG, "update friendItemInfo : " + friends.size());
                adapter.setFriends(friends);
            }
        }, throwable -> {
            Logger.logError(TAG, "failed to get friend list");
            throwable.printStackTrace();
        });
    }

    /**
     * Adds the friend carried by the event; the adapter itself ignores it once the fragment is
     * detached.
     */
    public void onEventMainThread(UserProfileEvent event) {
        FriendEntry profile = event.getProfile();
        if (profile != null) {
            if (adapter != null) {
                adapter.addFriend(profile);
            }
        }
    }

    /**
     * A closed room removes that user from the list; otherwise the list is replaced with fresh
     * updates from FriendListSyncer. Empty user ids are ignored.
     */
    public void onEventMainThread(ChatRoomClosedEvent event) {
		String userId = event.getUserId();
		if (!TextUtils.isEmpty(userId)) {

			if (event.isClosed()) {
				if (adapter != null) {
					adapter.removeFriend(userId);
				}
			} else {
				new FriendListSyncer(appContext).getFriendUpdates().observeOn(AppSchedulers.mainScheduler()).subscribe(friendItemInfos -> {
					if (adapter != null) {
						adapter.setFriends(friendItemInfos);
					}
				}, Throwable::printStackTrace);
			}
		}
	}

    /**
     * The event's reason field is used as a user id. An anonymous report removes that friend; any
     * other report reloads all sections without forcing, so even lists that already hold entries
     * are replaced.
     */
    public void onEventMainThread(ReportEvent event) {
        String userId = event.getReason();
        if (!TextUtils.isEmpty(userId)) {
            if (adapter != null) {
                if (event.getAnonymous()) {
                    adapter.removeFriend(userId);
                } else {
                    adapter.setLoading(false);
                }
            }
        }
    }

    public void onEventMainThread(MatchLocationEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(NameEvent event) {
        if (adapter != null) {
            adapter.refreshFriend(event.getDisplayName());
        }
    }

    public void onEventMainThread(CallEvent event) {
        FriendRequestResponse info = event.getCallInfo();
        if (info != null) {
            if (adapter != null) {
                FriendInfo friendInfo = info.getMessageThreadInfo().getFriendInfo();
                // A friend arriving through a call is marked as not new; its message thread comes
                // with the friend info.
                FriendEntry friendItem = new FriendEntry(friendInfo).toBuilder().setRecentlyAdded(false).build();
                adapter.addFriend(friendItem);
            }
        }
    }

    public void onEventMainThread(FacebookFriendsSettingChangedEvent event) {
        Logger.logDebug(TAG, "EventServerSideUserSettingChanged");
        updateEmptyState();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logScreen(ScreenName.FRIEND_LIST);
        // NewFriendsLoadTask sets this badge from the loaded new friends; it is cleared every time
        // the list becomes visible.
        BadgeManager.resetCount("PREFS_BADGE_COUNT_FRIENDS");

        if (adapter != null) {
            // The count is re-applied on each start, so the list or empty state matches what the
            // adapter holds.
            onFriendCountChanged(adapter.getFriendCount());
        }
    }

    /**
     * Reloads all three sections without forcing, which replaces cached lists even when they
     * already hold entries.
     */
    public void onEventMainThread(FriendListRefreshEvent event) {
        if (adapter != null) {
            adapter.setLoading(false);
        }
    }

    /**
     * Needs both a login response and an attached activity. takeUntil ends the subscription when
     * the DESTROY_VIEW lifecycle event fires.
     */
    public void onEventMainThread(FriendListSyncEvent event) {
        final Activity activity = getActivity();
        if ((ApiManager.getLoginResponse() == null) || (activity == null)) {
            return;
        }

        new FriendListSyncer(activity).getFriendUpdates().observeOn(AppSchedulers.mainScheduler()).takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW)).subscribe(friendItemInfos -> {
            if (adapter != null) {
                adapter.setFriends(friendItemInfos);
            }
        }, Throwable::printStackTrace);
    }

    /**
     * ProfileImageActivity posts this after applying a new photo; the adapter then refreshes on
     * the UI thread.
     */
    public void onEventMainThread(UserProfileChangedEvent event) {
        Logger.logDebug(TAG, "EventUserProfileChanged");
        if (adapter != null) {
            adapter.onDataChanged();
        }
    }

}
