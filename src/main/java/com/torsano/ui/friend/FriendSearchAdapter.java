/*
 * Filters a cached friend list by a substring query and shows the matches from its own results
 * list, `items`, which is kept apart from the FRIENDS section list that the constructor registers.
 * Construction clears the database's new flags and starts a background load that fills the FRIENDS
 * section from the database. Search, removal and single-friend refresh then read that section
 * list. Results are published by replacing `items` on the activity's UI thread, and the activity
 * is asked to update its section header with the count. Every UI callback casts the held activity
 * to SearchFriendListActivity, so the adapter must be created with one.
 */
package com.torsano.ui.friend;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.LayoutInflater;

import com.torsano.activity.SearchFriendListActivity;
import com.torsano.model.FriendEntry;
import com.torsano.util.Logger;
import com.torsano.util.database.FriendDatabase;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchAdapter extends AbstractFriendListAdapter {

    private static final String logTag = FriendSearchAdapter.class.getSimpleName();

    /**
     * Last query passed to search; reSearch repeats it, and whether it is empty becomes the second
     * argument to updateFriendSection.
     */
    private String searchQuery = "";
    /**
     * Current search results, read by getItemCount and getItem; showResults replaces the whole
     * list inside a UI-thread runnable.
     */
    private ArrayList<FriendEntry> items = new ArrayList<>();

    public FriendSearchAdapter(Activity searchActivity) {
        super(searchActivity);
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        sections.put(FriendListSectionKey.FRIENDS, new FriendSection(FriendListSectionKey.FRIENDS));
        FriendDatabase.getInstance(context).clearNewFlags();
        // The override below ignores its argument: it always starts a database load into the
        // FRIENDS section with forceRefresh set to true.
        setLoading(true);
    }

    public void reSearch() {
        search(searchQuery);
    }

    public void search(final String query) {
        Logger.logDebug(logTag, "search");
        searchQuery = query;
        ArrayList<FriendEntry> result = new ArrayList<>();
        if (query.isEmpty()) {
            // If {@code query} is empty, don't inspect all friends and show empty results.
            showResults(result);
            return;
        }

        ArrayList<FriendEntry> friendEntries = getSectionItems(FriendListSectionKey.FRIENDS);

        Logger.logDebug(logTag, "query: " + query + ", no of friends: " + friendEntries.size());
        // currentThreadTimeMillis counts this thread's CPU time, not wall time, so the logged
        // duration excludes time spent waiting.
        long start = SystemClock.currentThreadTimeMillis();
        for (FriendEntry friend : friendEntries) {
            // Checked once per friend so a search running on a worker thread can stop early; it
            // then returns without calling showResults, so the previous results stay on screen.
            if (Thread.currentThread().isInterrupted()) {
                Logger.logDebug(logTag, "Thread interrupted.");
                return;
            }
            // Only the name is lowercased, not the query: "ann" matches "Joanna", but "Ann" finds
            // nothing because a lowercased name has no capital A.
            if (friend.getSimpleName().toLowerCase().contains(query)) {
                result.add(friend);
            }
        }
        long end = SystemClock.currentThreadTimeMillis();
        Logger.logDebug(logTag, "took " + (end - start) + "ms");
        showResults(result);
    }


    /**
     * If the activity has already been collected, the results are dropped and `items` is left
     * unchanged.
     */
    private void showResults(final ArrayList<FriendEntry> result) {
        Logger.logDebug(logTag, "refreshWithNewResult. result size: " + result.size());
        final SearchFriendListActivity activity = (SearchFriendListActivity) activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                items = result;
                notifyDataSetChanged();
                activity.updateFriendSection(items.size(), !searchQuery.isEmpty());
            });
        }
    }

    @Override
    public void onDataChanged() {
        Logger.logDebug(logTag, "refresh");
        final SearchFriendListActivity activity = (SearchFriendListActivity) activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                notifyDataSetChanged();
                activity.updateFriendSection(items.size(), !searchQuery.isEmpty());
            });
        }
    }

    /**
     * The entry returned for the FRIENDS section is also written into the search results at the
     * same position, if that friend is there. The search in the results, the write and notify
     * happen on the UI thread.
     */
    private void refreshItem(final String friendId) {
        Logger.logDebug(logTag, "refreshSingle");
        final SearchFriendListActivity activity = (SearchFriendListActivity) activityRef.get();
        if (activity != null) {
            // replaceFriend runs on the calling thread, and the UI runnable captures the entry it
            // returns.
            final FriendEntry newFriendItem = replaceFriend(friendId, FriendListSectionKey.FRIENDS);
            // update if it is in search result.
            activity.runOnUiThread(() -> {
                for (int i = 0; i < items.size(); i++) {
                    // Only the first result with this id is replaced and notified.
                    if (items.get(i).getFriendId().equals(friendId)) {
                        final int position = i;
                        items.set(position, newFriendItem);
                        notifyItemChanged(position);
                        break;
                    }
                }
            });
        }
    }

    @Override
    public void refreshFriend(String friendId) {
        refreshItem(friendId);
    }

    @Override
    public void removeFriend(String friendId) {
        Logger.logDebug(logTag, "removeItem");
        // A null id returns at once, before either list is touched.
        if (friendId == null) {
            return;
        }
        final SearchFriendListActivity activity = (SearchFriendListActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        // Removing the friend from the cached section list keeps later searches from finding it
        // again.
        ArrayList<FriendEntry> friendEntries = getSectionItems(FriendListSectionKey.FRIENDS);

        FriendEntry foundInAll = null;
        for (FriendEntry friendEntry : friendEntries) {
            if (friendEntry.getFriendId().equals(friendId)) {
                foundInAll = friendEntry;
                break;
            }
        }
        if (foundInAll != null) {
            friendEntries.remove(foundInAll);
        }

        FriendEntry foundInSearchResult = null;
        for (FriendEntry friendEntry : items) {
            if (friendEntry.getFriendId().equals(friendId)) {
                foundInSearchResult = friendEntry;
                break;
            }
        }
        if (foundInSearchResult != null) {
            // The position is recovered so notifyItemRemoved can animate just that row.
            final int position = items.indexOf(foundInSearchResult);
            items.remove(position);
            notifyItemRemoved(position);
            activity.updateFriendSection(items.size(), !searchQuery.isEmpty());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // every search result is a friend row
        return 2;
    }

    /**
     * Reads the whole friend list from the database on the calling thread and refills the cached
     * list in place, keeping the list object that getSectionItems returns. `items` is not touched,
     * so the shown results change only on the next search.
     */
    public void reloadFromDb() {
        Logger.logDebug(logTag, "reloadItemsFromDbSync");
        if (context != null) {
            List<FriendEntry> friends = FriendDatabase.getInstance(context).getAllFriends();
            ArrayList<FriendEntry> cachedFriends = getSectionItems(FriendListSectionKey.FRIENDS);
            cachedFriends.clear();
            cachedFriends.addAll(friends);
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    private class FriendListLoadTask extends AbstractFriendListAdapter.FriendsLoadTask {

        FriendListLoadTask(boolean forceRefresh, ArrayList<FriendEntry> cachedFriends) {
            super(forceRefresh, cachedFriends);
        }

        @Override
        protected void onLoaded(Exception e, List<FriendEntry> friends) {
            // With forceRefresh set and a non-empty cache, the loaded list is discarded. Because
            // setLoading always passes true, a load fills the cache only when it was empty.
            if (forceRefresh && cachedFriends.size() > 0) {
                return;
            }
            cachedFriends.clear();
            // A null list leaves the cache empty after the clear.
            if (friends != null) {
                cachedFriends.addAll(friends);
            }
            // `items` is not rebuilt here, so a search made before the load finished keeps its old
            // results until the next search.
            notifyDataSetChanged();
        }

        protected List<FriendEntry> fetchFriends() throws Exception {
            return FriendDatabase.getInstance(FriendSearchAdapter.this.context).getAllFriends();
        }

        @Override
        protected List<FriendEntry> doWork() throws Exception {
            return fetchFriends();
        }
    }

    @Override
    void setLoading(boolean forceRefresh) {
        ArrayList<FriendEntry> cachedFriends = getSectionItems(FriendListSectionKey.FRIENDS);
        new FriendListLoadTask(true, cachedFriends).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
