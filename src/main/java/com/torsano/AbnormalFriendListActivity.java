/*
 * Shows either the hidden-friend list or the blocked-friend list, chosen by a "type" key from the
 * launching intent or from saved state. onCreate binds the layout, gives the list an adapter over
 * an empty list, registers for EventBus events and starts the type's load task. That task clears
 * and refills the shared adapter when it finishes, and updateVisibility then swaps between the
 * list and an empty-state view. Each row's button opens an unblock dialog whose success posts a
 * ChatRoomClosedEvent, which this activity's own handler turns into a row removal or a reload.
 * onDestroy unregisters from the bus and cancels the first load task.
 */
package com.torsano;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dramezo.api.dto.BlockingInfo;
import com.dramezo.api.dto.FriendListItem;
import com.dramezo.api.dto.ListFriendsResponse;
import com.dramezo.api.dto.PagedListRequest;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.service.BlockingObservables;
import com.dramezo.api.service.BlockingService;
import com.dramezo.api.service.FriendService;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.LifecycleActivity;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.common.EmptyProfileImageType;
import com.torsano.common.ProfileImages;
import com.torsano.event.ChatRoomClosedEvent;
import com.torsano.event.ReportEvent;
import com.torsano.model.BlockedUserInfo;
import com.torsano.model.FriendEntry;
import com.torsano.databinding.ActivityAbnormalFriendlistBinding;
import com.torsano.util.AsyncTaskUtil;
import com.torsano.util.EmergencyNotice;
import com.torsano.util.Logger;
import com.torsano.util.ViewHelper;
import com.torsano.util.database.FriendDatabase;
import com.torsano.widget.AppDialog;
import com.torsano.widget.UserProfileImageView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class AbnormalFriendListActivity extends LifecycleActivity {
    private static final String TAG = AbnormalFriendListActivity.class.getSimpleName();

    /**
     * Each constant carries the key stored in intents and saved state, the title, empty-text and
     * button strings, a placeholder drawable and the task class that loads its list.
     */
    public static enum AbnormalType {
        HIDDEN("h",
                R.string.settings_hidden_friends_title,
                R.string.settings_hidden_friends_nofriends,
                R.string.settings_hidden_friends_button,
                R.drawable.img_placeholder_hidden,
                HiddenFriendsTask.class),
        BLOCKED("b",
                R.string.settings_blocked_friends_title,
                R.string.settings_blocked_friends_nofriends,
                R.string.settings_blocked_friends_button,
                0,
                BlockedFriendsTask.class);

        final String key;
        final int titleRes;
        final int emptyRes;
        final int buttonRes;
        final int placeholderRes;
        final Class<? extends ServiceAsyncTask<Void, Void, ?>> taskClass;

        private AbnormalType(
                String key,
                int titleRes,
                int emptyRes,
                int buttonRes,
                int placeholderRes,
                Class<? extends ServiceAsyncTask<Void, Void, ?>> taskClass) {
            this.key = key;
            this.titleRes = titleRes;
            this.emptyRes = emptyRes;
            this.buttonRes = buttonRes;
            this.placeholderRes = placeholderRes;
            this.taskClass = taskClass;
        }

        /**
         * Linear search over both constants; a null or unmatched key, e.g. "x", yields HIDDEN
         * rather than an error.
         */
        static AbnormalType fromKey(String key) {
            for (AbnormalType type : values()) {
                if (type.key.equals(key)) {
                    return type;
                }
            }
            return HIDDEN;
        }

        /**
         * The task classes are inner classes, so their constructors take the enclosing activity as
         * a hidden first parameter, which is why the lookup passes
         * AbnormalFriendListActivity.class. Making them static or adding parameters would make the
         * lookup fail and surface as the RuntimeException below.
         */
        AsyncTask<Void, Void, ?> startLoad(AbnormalFriendListActivity activity) {
            Constructor<? extends ServiceAsyncTask<Void, Void, ?>> constructor;
            try {
                constructor = taskClass.getDeclaredConstructor(AbnormalFriendListActivity.class);
                ServiceAsyncTask<Void, Void, ?> task = constructor.newInstance(activity);
                return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (Exception e) {
                throw new RuntimeException("Instantiation failure on: " + taskClass, e);
            }
        }
    }

    /**
     * Caches a row's three child views; it is stored as the row view's tag so recycled rows skip
     * the lookups.
     */
    static class ItemViewHolder {
        final UserProfileImageView profileImage;
        TextView nameView;
        TextView buttonView;

        ItemViewHolder(UserProfileImageView profileImage, TextView nameView, TextView buttonView) {
            this.profileImage = profileImage;
            this.nameView = nameView;
            this.buttonView = buttonView;
        }
    }

    class AbnormalFriendAdapter extends ArrayAdapter<BlockedUserInfo> {
        private LayoutInflater inflater = null;
        /**
         * The same list handed to super; getView and updateVisibility read it directly, so they
         * rely on ArrayAdapter's add, remove and clear changing this list.
         */
        private List<BlockedUserInfo> items = null;

        AbnormalFriendAdapter(Context context, List<BlockedUserInfo> items) {
            super(context, 0, items);
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        void removeByUserId(String userId) {
            // Empty or null ids are ignored.
            if (TextUtils.isEmpty(userId) || items == null) {
                return;
            }

            // Only the first row whose blocking id matches is removed; returning right after
            // remove also stops iterating a list that was just changed.
            for (BlockedUserInfo info : items) {
                if (TextUtils.equals(info.getBlockingId(), userId)) {
                    remove(info);
                    updateVisibility();
                    return;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BlockedUserInfo info = items.get(position);

            ItemViewHolder holder;
            // A fresh row is inflated and its views looked up once; a recycled row reuses the
            // holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_abnormal_friend, parent, false);
                holder = new ItemViewHolder(
                        (UserProfileImageView) ViewHelper.findView(convertView, R.id.item_list_abnormal_friend_profile_image),
                        (TextView) ViewHelper.findView(convertView, R.id.item_list_abnormal_friend_name),
                        (TextView) ViewHelper.findView(convertView, R.id.item_list_abnormal_friend_button));
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            holder.buttonView.setText(type.buttonRes);
            holder.nameView.setText(info.getSimpleName());
            holder.profileImage.setProfile(info, 1,
                    ProfileImages.getProfileImageResource(info.getGender(), EmptyProfileImageType.NORMAL));
            // Set on every bind because a recycled view may have shown another user; a listener
            // left from before would unblock that user instead.
            holder.buttonView.setOnClickListener(v -> showUnblockDialog(info));
            return convertView;
        }

        private void showUnblockDialog(BlockedUserInfo info) {
            // The dialog is not cancelable, so it closes only through a button. Pressing unblock
            // sends the request for this row's blocking id, delivers the result on the main
            // scheduler and drops it once the activity reaches DESTROY; success posts a
            // ChatRoomClosedEvent for that id, which onEventMainThread handles.
            new AppDialog.Builder(getContext())
                    .setTitle(getString(R.string.dialog_unblock_confirm_title, info.getSimpleName()))
                    .setMessage(R.string.dialog_unblock_confirm_content)
                    .setCancelable(false)
                    .setPositiveButton(R.string.settings_blocked_friends_button, (dialog, which) ->
                            BlockingObservables.unblock2(info.getBlockingId())
                                    .observeOn(AppSchedulers.mainScheduler())
                                    .compose(RxTransformers.CompletableTransformers.takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY)))
                                    .subscribe(() -> EventBus.getDefault().post(new ChatRoomClosedEvent(info.getBlockingId(), null, false)),
                                            error -> {
                                                // On failure the error is logged and a short error
                                                // toast shown; the row stays.
                                                Logger.logDebug(TAG, error.toString());
                                                EmergencyNotice.showErrorToast(getContext(), R.string.message_error_occurred, 100);
                                            }))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                    .create()
                    .show();
        }

        /**
         * Called after every load and removal; it notifies the list first, then shows the empty
         * view only when no rows remain.
         */
        void updateVisibility() {
            notifyDataSetChanged();

            // The empty view comes from a view stub, inflated at most once here and then kept in
            // emptyView; its text is set from the current type at that moment.
            if (emptyView == null && binding != null) {
                emptyView = binding.noFriendsViewStub.getViewStub().inflate();
                TextView description = (TextView) emptyView.findViewById(R.id.partial_activity_abnormal_friendlist_empty_text);
                description.setText(type.emptyRes);
            }
            // With zero items the empty view is shown and the list hidden; otherwise the reverse.
            emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            binding.friendListView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shared by both load tasks: shows progress while loading, and on completion hides it, clears
     * the adapter and only then adds the new rows.
     */
    abstract class AbnormalFriendTask<T> extends ServiceAsyncTask<Void, Void, T> {
        @Override
        protected void onPreExecute() {
            if (binding != null && binding.progressBar != null) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onResult(Exception exception, T result) {
            if (binding != null && binding.progressBar != null) {
                binding.progressBar.setVisibility(View.GONE);
            }

            // Clearing before the error check means a failed load, including a reload, leaves the
            // list empty and the empty view showing.
            adapter.clear();
            if (exception != null) {
                Logger.logWarningException(TAG, exception);
            } else {
                onLoaded(result);
            }

            adapter.updateVisibility();
        }

        protected abstract void onLoaded(T result);
    }

    class BlockedFriendsTask extends AbnormalFriendTask<BlockingInfo[]> {
        @Override
        protected BlockingInfo[] doWork() throws Exception {
            return fetchBlockings();
        }

        protected BlockingInfo[] fetchBlockings() throws AuthenticationException, IOException {
            // One call returns all blockings; onLoaded wraps each as a row.
            BlockingService service = ApiManager.createApiProxy(BlockingService.class);
            return service.listBlockings();
        }

        @Override
        protected void onLoaded(BlockingInfo[] blockings) {
            for (BlockingInfo info : blockings) {
                adapter.add(new BlockedUserInfo(info));
            }
        }
    }

    class HiddenFriendsTask extends AbnormalFriendTask<List<FriendEntry>> {

        @Override
        protected List<FriendEntry> doWork() throws Exception {
            return fetchHiddenFriends();
        }

        @Override
        protected void onLoaded(List<FriendEntry> friendEntries) {
            onFriendsLoaded(friendEntries);
        }

        /**
         * Pages through hidden friends 100 at a time, starting with a null cursor and passing each
         * response's cursor to the next request until hasNext is false; e.g. 250 friends in pages
         * of 100 take three requests. The do-while always sends at least one request.
         */
        protected List<FriendEntry> fetchHiddenFriends() throws IOException, AuthenticationException {
            List<FriendEntry> friends = new ArrayList<>();
            String cursor = null;
            FriendService service = ApiManager.createApiProxy(FriendService.class);
            ListFriendsResponse response;
            do {
                response = service.listHiddenFriends(new PagedListRequest(cursor, 100));
                for (FriendListItem item : response.getList()) {
                    friends.add(new FriendEntry(item));
                }
                cursor = response.getCursor();
            } while (response.isHasNext());

            return friends;
        }

        /**
         * Rows are added first; the database write is queued after them and does not hold up the
         * list.
         */
        protected void onFriendsLoaded(List<FriendEntry> friendEntries) {
            for (FriendEntry entry : friendEntries) {
                adapter.add(new BlockedUserInfo(entry));
            }

            // Store the loaded friends in the database on a background thread
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> cacheFriends(friendEntries));
        }

        private void cacheFriends(List<FriendEntry> friendEntries) {
            FriendDatabase db = FriendDatabase.getInstance(getApplicationContext());
            db.insertFriends(friendEntries);
        }
    }

    /**
     * Set once in onCreate and read by the adapter, the tasks and the event handlers.
     */
    private AbnormalType type = null;
    private AbnormalFriendAdapter adapter = null;
    /**
     * Holds only the task started in onCreate; onDestroy cancels this one.
     */
    private AsyncTask<Void, Void, ?> loadTask;
    private ActivityAbnormalFriendlistBinding binding;

    /**
     * Null until updateVisibility first inflates the stub.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved key wins over the intent, so a restored screen keeps the same
        // list type.
        if (savedInstanceState == null) {
            type = AbnormalType.fromKey(getIntent().getStringExtra("type"));
        } else {
            type = AbnormalType.fromKey(savedInstanceState.getString("type"));
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_abnormal_friendlist);
        adapter = new AbnormalFriendAdapter(this, new ArrayList<>());
        binding.friendListView.setAdapter(adapter);
        EventBus.getDefault().register(this);
        binding.title.setText(type.titleRes);
        // Started after the binding and adapter exist, since the task's callbacks touch both.
        loadTask = type.startLoad(this);

        binding.backButton.setOnClickListener(view -> finish());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the key; fromKey maps it back in onCreate.
        outState.putString("type", type.key);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen(ScreenName.SETTING_BLOCK_FRIEND);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unregistering first stops events from reaching a destroyed screen; then the first load
        // task is cancelled.
        AsyncTaskUtil.cancelTask(loadTask);
        super.onDestroy();
    }

    /**
     * Only the hidden list reacts: an anonymous report triggers a full reload; otherwise the row
     * whose blocking id equals the event's reason string is removed.
     */
    public void onEventMainThread(ReportEvent event) {
        if (type == AbnormalType.HIDDEN) {
            if (event.getAnonymous()) {
                new HiddenFriendsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                adapter.removeByUserId(event.getReason());
            }
        }
    }

    /**
     * The hidden list always removes the matching row; the blocked list reloads when the event
     * asks for a refresh and otherwise removes the row.
     */
    public void onEventMainThread(ChatRoomClosedEvent event) {
        if (type == AbnormalType.HIDDEN) {
            adapter.removeByUserId(event.getUserId());
        } else if (type == AbnormalType.BLOCKED) {
            if (event.isRefreshNeeded()) {
                new BlockedFriendsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                adapter.removeByUserId(event.getUserId());
            }
        }
    }

    /**
     * Passes the type as its key, the same extra onCreate reads.
     */
    public static void start(Context context, AbnormalType type) {
        Intent intent = new Intent(context, AbnormalFriendListActivity.class);
        intent.putExtra("type", type.key);
        context.startActivity(intent);
    }
}
