/*
 * Backs the friend list RecyclerView with three sections (new friends, favorites, all friends),
 * each filled by its own background task reading FriendDatabase. The constructor registers the
 * sections and starts the three loads through setLoading. Each task's onLoaded first refills its
 * section's cached list through BaseLoadTask, then refreshes the adapter while the fragment is
 * still added; the new-friends task refreshes only on success. While
 * FriendListFragment.getStateHolder() is true, an extra last row of view type 3 holds a footer
 * offering Facebook auto-add. Most entry points check fragment.isAdded(), so results that arrive
 * after the fragment leaves its activity are dropped.
 */
package com.torsano.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import com.torsano.activity.SearchFriendListActivity;
import com.torsano.android.R;
import com.torsano.model.FriendEntry;
import com.torsano.util.BadgeManager;
import com.torsano.util.database.FriendDatabase;

import java.util.ArrayList;
import java.util.List;

class FriendAdapter extends AbstractFriendListAdapter {

    /**
     * Owning fragment, used for isAdded checks, friend-count callbacks, scrolling and the auto-add
     * dialog.
     */
    private FriendListFragment fragment;

    FriendAdapter(FriendListFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;

        // When context is null nothing below runs: there is no inflater, no sections are created
        // and no loads start.
        if (context != null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The sections must exist before setLoading below, because each load task is handed
            // the list that getSectionItems returns for its key.
            sections.put(FriendListSectionKey.NEW_FRIENDS, new FriendSection(FriendListSectionKey.NEW_FRIENDS));
            sections.put(FriendListSectionKey.FAVORITE, new FriendSection(FriendListSectionKey.FAVORITE));
            sections.put(FriendListSectionKey.FRIENDS, new FriendSection(FriendListSectionKey.FRIENDS));

            FriendDatabase.getInstance(context).clearNewFlags();

            // With forceRefresh true, BaseLoadTask.onLoaded copies results only into a cached list
            // that is still empty.
            setLoading(true);
        }
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for a fixed row ahead of the sections. Each non-empty section adds one row
        // plus one per friend: sections with 0, 2 and 5 friends give 1 + 0 + 3 + 6 = 10, or 11
        // when getStateHolder() adds the footer.
        int itemCount = 1;
        for (FriendSection section : sections.values()) {
            int sectionItemCount = 1;
            // an empty section adds no rows
            if (section.friends.isEmpty()) {
                sectionItemCount = 0;
            } else {
                sectionItemCount += section.friends.size();
            }

            itemCount += sectionItemCount;
        }

        // The footer is counted only while getStateHolder() is true; getItemViewType and getItem
        // test the same condition, so the three must stay in agreement.
        if (FriendListFragment.getStateHolder()) {
            itemCount++;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // last row is the auto-add footer
        if (position + 1 == getItemCount() && FriendListFragment.getStateHolder()) {
            return 3;
        }

        // Every other position is resolved by the superclass against the section rows.
        return super.getItemViewType(position);
    }

    @Override
    Object getItem(int position) {
        if (position + 1 == getItemCount() && FriendListFragment.getStateHolder()) {
            // The footer row has no item behind it, so null is returned before the superclass is
            // asked.
            return null;
        }
        return super.getItem(position);
    }

    /**
     * Loads the NEW_FRIENDS section and, on success, sets the friends badge to the number loaded.
     */
    private class NewFriendsLoadTask extends BaseLoadTask {
        @Override
        protected List<FriendEntry> doWork() throws Exception {
            return loadNewFriends();
        }

        NewFriendsLoadTask(boolean forceRefresh, ArrayList<FriendEntry> cachedFriends) {
            super(forceRefresh, cachedFriends);
        }

        protected List<FriendEntry> loadNewFriends() throws Exception {
            return FriendDatabase.getInstance(context).getNewFriends();
        }

        @Override
        protected void onLoaded(Exception exception, List<FriendEntry> friends) {
            super.onLoaded(exception, friends);
            if (exception == null) {
                // The badge is set from the loaded list even when BaseLoadTask.onLoaded skipped
                // copying it.
                BadgeManager.setCount("PREFS_BADGE_COUNT_FRIENDS", friends.size());
                if(fragment.isAdded()) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads the FAVORITE section and refreshes the list whether or not the load failed, as long as
     * the fragment is added.
     */
    private class FavoritesLoadTask extends BaseLoadTask {
        @Override
        protected List<FriendEntry> doWork() throws Exception {
            return loadFavorites();
        }

        FavoritesLoadTask(boolean forceRefresh, ArrayList<FriendEntry> cachedFriends) {
            super(forceRefresh, cachedFriends);
        }

        protected List<FriendEntry> loadFavorites() throws Exception {
            return FriendDatabase.getInstance(context).getFavoriteFriends();
        }

        @Override
        protected void onLoaded(Exception exception, List<FriendEntry> friends) {
            super.onLoaded(exception, friends);
            if(fragment.isAdded()) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads the FRIENDS section. Inside this adapter this private class shadows the superclass's
     * FriendsLoadTask, which is why BaseLoadTask names its parent as
     * AbstractFriendListAdapter.FriendsLoadTask.
     */
    private class FriendsLoadTask extends BaseLoadTask {
        @Override
        protected List<FriendEntry> doWork() throws Exception {
            return loadFriends();
        }

        FriendsLoadTask(boolean forceRefresh, ArrayList<FriendEntry> cachedFriends) {
            super(forceRefresh, cachedFriends);
        }

        protected List<FriendEntry> loadFriends() throws Exception {
            return FriendDatabase.getInstance(context).getAllFriends();
        }

        @Override
        protected void onLoaded(Exception exception, List<FriendEntry> friends) {
            super.onLoaded(exception, friends);
            if (fragment.isAdded()) {
                // フラグメントに友人数を更新
                int friendCount = sections.get(FriendListSectionKey.FRIENDS).friends.size();
                // The count is read after the base step has refilled the cached list; the fragment
                // uses it to switch between the list and the empty state.
                fragment.onFriendCountChanged(friendCount);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Shared onLoaded step for the three loads: it replaces the contents of the cached list handed
     * in at construction with the loaded friends. Subclasses call it first and then do their own
     * refresh, which still happens when this step returns early.
     */
    abstract class BaseLoadTask extends AbstractFriendListAdapter.FriendsLoadTask {

        BaseLoadTask(boolean forceRefresh, ArrayList<FriendEntry> cachedFriends) {
            super(forceRefresh, cachedFriends);
        }

        @Override
        protected void onLoaded(Exception exception, List<FriendEntry> friends) {
            // A forced refresh never overwrites a list that already has entries, and nothing is
            // copied once the fragment is detached. For example, forceRefresh true with 4 cached
            // friends keeps those 4, while forceRefresh false replaces them.
            if ((forceRefresh && cachedFriends.size() > 0)
                    || !fragment.isAdded()) {
                return;
            }

            // Clearing first means a null result leaves the section empty rather than holding the
            // previous entries.
            cachedFriends.clear();
            if (friends != null) {
                cachedFriends.addAll(friends);
            }
        }
    }

    /**
     * Starts the three section loads in parallel on AsyncTask's thread pool, so they finish in no
     * fixed order and each refreshes the list on its own. The constructor passes true; the reload
     * events in FriendListFragment pass false.
     */
    @Override
    public void setLoading(boolean forceRefresh) {
        if(fragment.isAdded()) {

            new NewFriendsLoadTask(forceRefresh, getSectionItems(FriendListSectionKey.NEW_FRIENDS)).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            new FavoritesLoadTask(forceRefresh, getSectionItems(FriendListSectionKey.FAVORITE)).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            new FriendsLoadTask(forceRefresh, getSectionItems(FriendListSectionKey.FRIENDS)).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Friends that arrive after the fragment is detached are ignored.
     */
    @Override
    public void addFriend(FriendEntry friend) {
        if (fragment.isAdded()) {
            super.addFriend(friend);
        }
    }

    /**
     * Footer row holder. Because it is static, it keeps its own reference to the fragment; its
     * button opens the auto-add dialog.
     */
    private static class AutoAddFacebookViewHolder extends FooterHolder {
        final View facebookButton;
        final FriendListFragment fragment;

        AutoAddFacebookViewHolder(View itemView, FriendListFragment fragment) {
            super(itemView);
            facebookButton = itemView.findViewById(R.id.auto_add_facebook_friend_button);
            this.fragment = fragment;
        }

        @Override
        public void bind(Object object) {
            super.bind(object);
            // The listener is set on every bind, replacing the one left on a recycled view.
            facebookButton.setOnClickListener(v -> fragment.showAutoAddDialog());
        }
    }

    /**
     * Search row holder, an inner class so its click handler can reach the adapter's fragment; it
     * does not call super.bind.
     */
    private class SearchButtonViewHolder extends SearchHolder {

        SearchButtonViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object object) {
            // Scrolls the list past the search row, then opens SearchFriendListActivity; the tap
            // does nothing if the activity behind activityRef is gone.
            searchBar.setOnClickListener(v -> {
                Activity activity = activityRef.get();
                if (activity != null) {
                    fragment.scrollPastSearchBar();
                    activity.startActivity(new Intent(activity, SearchFriendListActivity.class));
                    //アニメーションを無効に
                    activity.overridePendingTransition(0, 0);
                }
            });
        }
    }

    /**
     * runOnUiThread runs the work at once on the UI thread and queues it from any other thread, so
     * callers on any thread get the count update and refresh on the UI thread. FriendListFragment
     * calls this when the user profile changes.
     */
    @Override
    public void onDataChanged() {
        if (fragment.isAdded()) {
            fragment.getActivity().runOnUiThread(() -> {
                FriendSection friendSection = sections.get(FriendListSectionKey.FRIENDS);
                fragment.onFriendCountChanged(friendSection.friends.size());
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Factory hooks the base adapter uses to build the footer and search row holders.
     */
    @Override
    ItemHolder createFooterHolder(View view) {
        return new AutoAddFacebookViewHolder(view, fragment);
    }

    @Override
    ItemHolder createSearchHolder(View view) {
        return new SearchButtonViewHolder(view);
    }
}
