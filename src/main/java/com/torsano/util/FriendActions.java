/*
 * Holds two ServiceAsyncTask subclasses that share a static application context set by init. Each
 * task makes its server call in doWork, then in onResult either logs the exception and stops, or
 * updates FriendDatabase and posts an event on the default EventBus.
 */
package com.torsano.util;

import android.content.Context;

import com.dramezo.api.service.BlockingService;
import com.dramezo.api.service.FriendService;
import com.torsano.ApiManager;
import com.torsano.ServiceAsyncTask;
import com.torsano.event.FriendListSyncEvent;
import com.torsano.event.NicknameEvent;
import com.torsano.util.database.FriendDatabase;

import de.greenrobot.event.EventBus;

/**
 * Block and favorite jobs on a friend. Each task calls the server first and changes the local
 * friend list only when the call succeeded. ApiManager.init calls init before any task runs.
 */
public final class FriendActions {

    private static final String TAG = FriendActions.class.getSimpleName();

    /**
     * Static and set once by init. The tasks read it in onResult, so init must have run before any
     * task finishes.
     */
    private static Context appContext;

    private FriendActions() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Blocks every friend id passed to execute. Blocked friends are removed from the local friend
     * list, and the friend list is asked to sync with the server again.
     */
    public static class FriendBlockTask extends ServiceAsyncTask<String, Void, Void> {

        @Override
        protected Void doWork() throws Exception {
            BlockingService service = ApiManager.createApiProxy(BlockingService.class);
            // The ids are blocked one at a time. If one call throws, the later ids are not tried
            // and onResult gets the exception, so no id is removed locally, not even ones the
            // server already blocked.
            for (String friendId : getParams()) {
                service.blockFriend(friendId);
            }
            return null;
        }

        @Override
        protected void onResult(Exception e, Void result) {
            if (e != null) {
                Logger.logWarningException(TAG, e);
                return;
            }
            // The same ids are walked again, each one deleted from the local list. Then one sync
            // event is posted for the whole batch.
            for (String friendId : getParams()) {
                Logger.logDebug(TAG, "blocked " + friendId);
                FriendDatabase.getInstance(appContext).deleteFriend(friendId);
            }
            EventBus.getDefault().post(new FriendListSyncEvent());
        }
    }

    /**
     * Marks a friend as favorite or not. On success the local friend entry follows, and
     * NicknameEvent tells open screens that this friend changed.
     */
    public static class FriendFavoriteTask extends ServiceAsyncTask<Void, Void, Void> {

        private final String friendId;
        private final boolean favorite;

        public FriendFavoriteTask(String friendId, boolean favorite) {
            this.friendId = friendId;
            this.favorite = favorite;
        }

        @Override
        protected Void doWork() throws Exception {
            ApiManager.createApiProxy(FriendService.class).changeFriendFavoriteState(friendId, favorite);
            return null;
        }

        @Override
        protected void onResult(Exception e, Void result) {
            if (e != null) {
                Logger.logWarningException(TAG, e);
                return;
            }
            // The database is updated before the event is posted, so a screen that reloads on
            // NicknameEvent sees the new favorite state.
            FriendDatabase.getInstance(appContext).setFavorite(friendId, favorite);
            EventBus.getDefault().post(new NicknameEvent(friendId));
        }
    }
}
