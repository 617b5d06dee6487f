/*
 * Loads the full visible friend list from the server in pages on an IO thread as soon as an
 * instance is built, then writes it into the local friend database. Progress reaches callers
 * through two subjects: getFriends replays the latest list and completes after saving, while
 * getFriendUpdates emits the final list once. IO failures restart the whole fetch after a growing
 * delay. Other errors reach both streams.
 */
package com.torsano;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.dramezo.api.dto.FriendListItem;
import com.dramezo.api.dto.ListFriendsResponse;
import com.dramezo.api.dto.PagedListRequest;
import com.dramezo.api.service.FriendService;
import com.torsano.common.ApiRequests;
import com.torsano.model.FriendEntry;
import com.torsano.util.ErrorReporter;
import com.torsano.util.database.FriendDatabase;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.torsano.util.Logger.logDebug;

public class FriendListSyncer {
    private static String TAG = "SyncFriendListTask";
    private FriendService friendService;
    private Context context;

    /**
     * Never reset, so every IO retry across the object's life waits longer than the one before.
     */
    private long retryCount = 0;
    private String cursor = null;

    /**
     * A behavior subject replays its latest list, so a subscriber that arrives mid-sync still gets
     * the current state.
     */
    private BehaviorSubject<List<FriendEntry>> friendsSubject = BehaviorSubject.create();
    /**
     * A publish subject has no replay, so only subscribers present when the sync finishes receive
     * the final list.
     */
    private PublishSubject<List<FriendEntry>> friendsPublisher = PublishSubject.create();

    public FriendListSyncer(Context context) {
        this.context = context;
        friendService = ApiManager.createApiProxy(FriendService.class);

        ApiRequests.observableOnIo(() -> {
            boolean localFriendsEmpty = isLocalFriendsEmpty();
            List<FriendEntry> friendEntries = new ArrayList<>();
            // Reset on each run so a retry starts again from the first page rather than the page
            // that failed.
            cursor = null;
            boolean hasNext = true;

            while (hasNext) {
                // Requests pages of 100; a null cursor asks for the first page.
                ListFriendsResponse listFriendsResponse = friendService.listVisibleFriends(new PagedListRequest(cursor, 100));

                logDebug(TAG, "FriendListItem.size() : " + listFriendsResponse.getList().size());
                logDebug(TAG, "hasNext : " + listFriendsResponse.isHasNext());

                for (FriendListItem item : listFriendsResponse.getList()) {
                    FriendEntry friend = new FriendEntry(item);
                    friendEntries.add(friend);
                }

                cursor = listFriendsResponse.getCursor();
                hasNext = listFriendsResponse.isHasNext();

                if (localFriendsEmpty) {// nothing stored locally: publish each page as it arrives
                    // A copy is sent because friendEntries keeps growing; with three pages of 100
                    // the subject sees lists of 100, 200 and 300.
                    friendsSubject.onNext(new ArrayList(friendEntries));
                }
            }

            // When a local list already exists, only the complete result is pushed, which avoids
            // showing a partial list in place of the stored one.
            if (!localFriendsEmpty) {
                friendsSubject.onNext(friendEntries);
            }

            saveFriends(friendEntries);
            friendsSubject.onComplete();

            return friendEntries;
        }).retryWhen(source -> source.flatMap(exception -> {
            // retry on IO exceptions with exponential backoff
            if (exception instanceof IOException) {
                // The delay doubles on each IO failure: 1, 2, then 4 seconds for the first three.
                long wait = 1L << ((int) retryCount++);
                return Observable.timer(wait, TimeUnit.SECONDS);
            } else {
                // Any other exception ends the retries and goes to the error handler below.
                return Observable.error(exception);
            }
        })).subscribe(friendsList -> {
            friendsPublisher.onNext(friendsList);
            friendsPublisher.onComplete();
        }, error -> {
            friendsSubject.onError(error);
            friendsPublisher.onError(error);

            if (error instanceof SQLiteException) {
                ErrorReporter.report(error);
            }
        });
    }

    public Observable<List<FriendEntry>> getFriends() {
        return friendsSubject;
    }

    public Observable<List<FriendEntry>> getFriendUpdates() {
        return friendsPublisher;
    }

    private boolean isLocalFriendsEmpty() {
        int count = FriendDatabase.getInstance(context).count();
        logDebug(TAG,"the number of friends (in database) : " + count);
        return count == 0;
    }

    private void saveFriends(List<FriendEntry> friends) {
        FriendDatabase friendDatabase = FriendDatabase.getInstance(context);

        Set<String> serverFriendSet = new HashSet<>();
        for (FriendEntry serverFriend : friends) {
            serverFriendSet.add(serverFriend.getFriendId());
        }
        // Stored friends whose ids are absent from the server list are removed first, so the
        // database ends up matching the server.
        friendDatabase.deleteFriendsExcept(serverFriendSet);

        for (FriendEntry friend : friends) {
            // Fields the server item lacks are taken from the stored row before the merged entry
            // is written back.
            FriendEntry filledFriend = friendDatabase.fillMissingFields(friend);
            friendDatabase.saveFriend(filledFriend, true);
        }
    }
}
