/*
 * Searches the user's friends as the search bar text changes and lists the results. Each
 * normalized query cancels the previous search and submits a new one to a single background
 * thread, so queries run one at a time off the main thread. EventBus events refresh, reload or
 * remove friends in the adapter. updateFriendSection switches the header, background and no-result
 * text to match the result count. The text stream ends on DESTROY, and onDestroy cancels work,
 * unregisters from EventBus and shuts the executor down.
 */
package com.torsano.activity;

import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.databinding.SearchFriendListBinding;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.LifecycleActivity;
import com.torsano.base.RxHelpers;
import com.torsano.event.ChatRoomClosedEvent;
import com.torsano.event.NameEvent;
import com.torsano.event.NicknameEvent;
import com.torsano.event.ReportEvent;
import com.torsano.event.SignalAd;
import com.torsano.ui.friend.FriendSearchAdapter;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SearchFriendListActivity extends LifecycleActivity {

    private FriendSearchAdapter adapter;
    /**
     * Set once adjustTopMargin has run, so the margin is computed only the first time the
     * no-result text is toggled.
     */
    private boolean marginAdjusted = false;

    /**
     * Most recent search job; cancel(true) interrupts it if it is still running.
     */
    private Future<?> searchTask;
    /**
     * One worker thread, so a new search queued behind an old one starts only after the old one
     * ends or is interrupted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SearchFriendListBinding binding;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_search_friend_list);

        adapter = new FriendSearchAdapter(this);
        binding.resultList.setAdapter(adapter);
        binding.resultList.setLayoutManager(new LinearLayoutManager(this));

        RxHelpers.textChanges(binding.searchBar)
            .takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))
            .map((text) -> {
                // Normalizing lets distinctUntilChanged drop edits that change only case or
                // surrounding spaces, e.g. "Ann " after "ann".
                return text.toString().trim().toLowerCase();
            })
            .distinctUntilChanged()
            .subscribe((Consumer<String>) (q) -> {
                if (searchTask != null) {
                    searchTask.cancel(true);
                }
                // adapter.search runs on the executor thread, not the main thread.
                searchTask = executor.submit(() -> adapter.search(q));
            });

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // cancel search task
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        // unregister EventBus first
        EventBus.getDefault().unregister(this);
        // Interrupts a running search and drops queued ones. EventBus is already unregistered, so
        // the SignalAd handler cannot submit to the shut-down executor, where submit would throw
        // RejectedExecutionException.
        executor.shutdownNow();
        super.onDestroy();
    }

    private void adjustTopMargin() {
        if (marginAdjusted)
            return;

        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        int statusBarHeight = 0;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // A quarter of the height left after the status bar and search bar, e.g. (1920 - 72 - 144)
        // / 4 = 426 px, used as the top margin of the no-result text.
        int centerY = (height - statusBarHeight - binding.searchBar.getHeight()) / 4;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.noResultText.getLayoutParams();
        params.setMargins(params.leftMargin, centerY, params.rightMargin, params.bottomMargin);
        marginAdjusted = true;
    }

    public void updateFriendSection(int itemCount, boolean hasQuery) {
        // Example: itemCount 0 with hasQuery true hides the header, makes the background white and
        // shows the no-result text; itemCount 5 shows the header with 5 and hides that text.
        boolean containSection = itemCount > 0;

        binding.headerView.setVisibility(containSection ? View.VISIBLE : View.GONE);
        if (containSection) {
            setSectionCount(itemCount);
        }

        updateTopBar(hasQuery);
        setListVisible(!containSection && hasQuery);
    }

    private void setSectionCount(int itemCount) {
        final TextView name = (TextView) binding.headerView.findViewById(R.id.section_name);
        final TextView counter = (TextView) binding.headerView.findViewById(R.id.section_counter);
        name.setText(getString(R.string.friends));
        counter.setText(String.valueOf(itemCount));
        counter.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.lightRed, null));
    }

    private void updateTopBar(boolean hasQuery) {
        // With no query, tapping the dimmed background closes the screen; with a query, the click
        // listener is removed.
        if (hasQuery) {
            binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            binding.rootLayout.setOnClickListener(null);
        } else {
            binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.gray22_25));
            binding.rootLayout.setOnClickListener((v) -> finish());
        }
    }

    private void setListVisible(boolean visible) {
        adjustTopMargin();
        binding.noResultText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void exit(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after finish to suppress the exit animation; exit and the background click both
        // go through here.
        overridePendingTransition(0, 0);
    }

    //region eventbus
    @SuppressWarnings("unused")
    public void onEventBackgroundThread(NicknameEvent event) {
        adapter.refreshFriend(event.getNickname());
    }

    @SuppressWarnings("unused")
    public void onEventBackgroundThread(NameEvent event) {
        adapter.refreshFriend(event.getDisplayName());
    }

    @SuppressWarnings("unused")
    public void onEventBackgroundThread(SignalAd event) {
        // Runs on an EventBus background thread: cancels the running search, reloads the adapter
        // from the database, then queues reSearch.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        adapter.reloadFromDb();
        searchTask = executor.submit(() -> adapter.reSearch());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ReportEvent event) {
        // These two handlers run on the main thread, unlike the three above.
        adapter.removeFriend(event.getReason());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ChatRoomClosedEvent event) {
        adapter.removeFriend(event.getFriendId());
    }

    //endregion
}
