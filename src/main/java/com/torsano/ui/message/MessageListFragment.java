/*
 * Shows the chat thread list, keeps it in step with the local chat store and the server, and
 * maintains the messages badge count. onActivityCreated builds the adapter and starts loadThreads,
 * which shows stored threads first and replaces them with the server list once it arrives.
 * EventBus handlers, registered for the whole fragment lifetime, patch single threads in the store
 * for new or sent messages, profile updates and background refreshes. They then call refreshBadge,
 * which reloads the store into the adapter and resets the badge. A long press opens a menu whose
 * confirm dialogs remove the thread, close it remotely and, where possible, block the friend.
 */
package com.torsano.ui.message;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.MessageThreadInfo;
import com.dramezo.api.service.MessagingService;
import com.torsano.ApiManager;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.AdjustEventInfo;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.databinding.FragmentMessageRoomListBinding;
import com.torsano.base.FragmentLifecycle;
import com.torsano.base.optional.Optional;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.common.ApiRequests;
import com.torsano.event.ChatRoomClosedEvent;
import com.torsano.event.ChatRoomEvent;
import com.torsano.event.ChatThreadUpdatedEvent;
import com.torsano.event.MessageActionEvent;
import com.torsano.event.MessageSentEvent;
import com.torsano.event.ProfileLoadedEvent;
import com.torsano.event.ThreadListRefreshEvent;
import com.torsano.event.VisibilityEvent;
import com.torsano.model.ChatRoomInfo;
import com.torsano.model.ChatThreadInfo;
import com.torsano.model.FriendEntry;
import com.torsano.model.Message;
import com.torsano.ui.main.MainPage;
import com.torsano.ui.main.MainPageListener;
import com.torsano.ui.main.PageVisibilityHolder;
import com.torsano.util.BadgeManager;
import com.torsano.util.CloseMessageThreadTask;
import com.torsano.util.DecorationProvider;
import com.torsano.util.ErrorReporter;
import com.torsano.util.FriendActions;
import com.torsano.util.Logger;
import com.torsano.util.PageVisibility;
import com.torsano.util.database.ChatListDatabase;
import com.torsano.util.database.FriendDatabase;
import com.torsano.util.database.MessageDatabase;
import com.torsano.widget.AppDialog;
import com.torsano.widget.CenteredImageSpan;
import com.torsano.widget.UserProfileImageView;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing the chat threads.
 */
public class MessageListFragment extends PageVisibilityHolder {
    private static final String TAG = MessageListFragment.class.getSimpleName();

    /**
     * Cleared in onDestroyView, so it is usable only between onCreateView and onDestroyView.
     */
    private FragmentMessageRoomListBinding binding;
    /**
     * Header row holding the loading spinner. loadThreads hides the spinner when its merged stream
     * completes or fails.
     */
    private ViewGroup spinnerHeader;
    /**
     * Created in onActivityCreated and null until then, which is why some event handlers check it
     * first.
     */
    private ChatListAdapter adapter = null;
    /**
     * Also filled lazily by event handlers. Registration in onCreate means events can arrive
     * before onActivityCreated assigns it.
     */
    private ChatListDatabase threadStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving while no view
        // exists, between onDestroyView and a new onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy()");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMessageRoomListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        // The decoration helper is optional. Without a DecorationProvider host the binding keeps
        // its default.
        DecorationProvider dp = findHost(DecorationProvider.class);
        if (dp != null) {
            binding.setDecorationHelper(dp.getDecorationHelper());
        }

        binding.closeButton.setOnClickListener(view -> {
            MainPageListener listener = findHost(MainPageListener.class);

            if (listener != null) {
                listener.showPage(MainPage.CHAT, true);
            }
        });

        threadStore = ChatListDatabase.getInstance(getActivity());

        final ListView roomListView = binding.roomList;
        // The empty list passed here is the same list the adapter's threads field reads. clear,
        // addAll and remove on the adapter therefore all act on it.
        adapter = new ChatListAdapter(getActivity(), com.torsano.android.R.layout.item_chat,
                new ArrayList<>());

        roomListView.setHeaderDividersEnabled(true);
        spinnerHeader = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(com.torsano.android.R.layout.list_header_spinner, roomListView, false);
        // The header is added before setAdapter. ListView then wraps the adapter and counts the
        // header as position 0, ahead of the threads.
        roomListView.addHeaderView(spinnerHeader);
        roomListView.setAdapter(adapter);

        roomListView.setOnItemClickListener((parent, view, position, id) -> {
            // For the header row getItemAtPosition returns null, not a ChatThreadInfo. The null
            // check below makes taps on the spinner row do nothing.
            ChatThreadInfo threadItem = (ChatThreadInfo) roomListView.getItemAtPosition(position);

            if (threadItem != null) {
                Intent intent = new Intent(getActivity(), MessageRoomActivity.class);
                intent.putExtra("KEY_CHATROOM_INFO", new ChatRoomInfo(threadItem));

                startActivity(intent);
            }
        });

        roomListView.setOnItemLongClickListener((parent, view, position, id) -> {
            ChatThreadInfo item = (ChatThreadInfo) roomListView.getItemAtPosition(position);
            boolean handled = false;

            if (item != null) {
                showThreadMenu(item);
                handled = true;
            }

            // Returning false for the header leaves the long press unhandled.
            return handled;
        });

        binding.actionButton.setOnClickListener(view -> {
            MainPageListener listener = findHost(MainPageListener.class);

            if (listener != null) {
                // The trial event is tracked only when a MainPageListener host exists, together
                // with showing the tabs.
                Adjust.trackEvent(new AdjustEvent(AdjustEventInfo.MATCH_TRIAL.getToken()));
                listener.setTabsVisible(true);
            }
        });
        // This is the same EmptyStateViewModel that updateTrialButton flips whenever the adapter's
        // data changes.
        binding.setViewModel(getState(EmptyStateViewModel.class));

        trackScreenVisibility();

        // false means the server fetch does not sync friends into FriendDatabase; see
        // fetchThreads.
        loadThreads(false);
    }

    private void trackScreenVisibility() {

        // Emits MESSAGE_LIST only while the fragment is resumed and its page is fully visible, and
        // an empty value otherwise. distinctUntilChanged logs each entry once instead of on every
        // lifecycle or visibility emission. The subscription ends at DESTROY_VIEW, and the empty
        // error handler means a stream error is dropped instead of being rethrown.
        Observable.combineLatest(observeLifecycle(),
                getPageVisibilityStream(), (lifecycle, visibility) -> {
                    Optional<ScreenName> result;

                    if (FragmentLifecycle.RESUME.intersects(lifecycle) &&
                            visibility == PageVisibility.VISIBLE_COMPLETELY) {
                        result = Optional.of(ScreenName.MESSAGE_LIST);
                    } else {
                        result = Optional.empty();
                    }

                    return result;
                })
                .distinctUntilChanged()
                .compose(RxTransformers.ObservableTransformers.transformer())
                .observeOn(AppSchedulers.mainScheduler())
                .takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW))
                .subscribe((Consumer<ScreenName>) Analytics::logScreen, (Consumer<Throwable>) throwable -> {});
    }

    @Override
    public void onDestroyView() {
        // Dropping the binding releases the view hierarchy. Anything running after this point must
        // not touch binding.
        binding = null;

        super.onDestroyView();
    }

    /**
     * Plain and sent messages both go through handleNewMessage, which updates the stored thread in
     * place.
     */
    public void onEventMainThread(Message msg) {
        handleNewMessage(msg);
    }

    public void onEventMainThread(MessageSentEvent msgSent) {
        handleNewMessage(msgSent.getMessage());
    }

    /**
     * Removes the matching row by thread id, and the badge share through removeThread, without
     * touching the store.
     */
    public void onEventMainThread(ChatRoomEvent event) {
        if (adapter != null) {
            adapter.removeThreadByPeer(event.getRoomId());
        }
    }

    /**
     * With a known room id only that row is removed. Otherwise, or before the adapter exists, the
     * whole list is reloaded with a friend sync.
     */
    public void onEventMainThread(ChatRoomClosedEvent event) {
        if (adapter != null && event.hasRoomId()) {
            adapter.removeThreadByPeer(event.getRoomId());
        } else {
            loadThreads(true);
        }
    }

    public void onEventMainThread(VisibilityEvent event) {
        // Becoming visible passes true and so also syncs friends. Becoming hidden reloads without
        // the sync.
        loadThreads(event.getVisible());
    }

    public void onEventMainThread(ThreadListRefreshEvent event) {
        refreshBadge();
    }

    public void onEventMainThread(MessageActionEvent msg) {
        // Zeroes the unread counter of the row whose thread id equals the event text. The store
        // and badge are not changed here.
        adapter.clearUnread(msg.text);
    }

    public void onEventMainThread(ProfileLoadedEvent profileLoaded) {
        // The store lookup runs off the main thread. The matching thread gets the profile
        // thumbnail as both its picture and profile image, plus the location.
        ApiRequests.observableOnIo(() -> {
            FriendEntry profile = profileLoaded.getProfile();
            String friendId = profile.getFriendId();
            ChatThreadInfo thread = null;

            if (threadStore == null) {
                threadStore = ChatListDatabase.getInstance(getActivity());
            }

            thread = threadStore.getByFriendId(friendId);

            if (thread != null) {
                thread.setPictureUrl(profile.getThumbnailUrl());
                thread.setProfileImageUrl(profile.getThumbnailUrl());
                thread.setLocation(profile.getLocation());
            }

            return thread;
        })
        .filter((Predicate<ChatThreadInfo>) data -> data != null)
        .subscribe((Consumer<ChatThreadInfo>) thread -> {
            // Only the adapter row is replaced. replaceThread matches by thread id and redraws.
            adapter.replaceThread(thread);
        }, (Consumer<Throwable>) throwable -> {
            Logger.logDebug(TAG, "Failed to get MessageThreadInfo");
        });
    }

    /**
     * Delivered on a background thread, so refreshThread does its store work there and posts UI
     * work with runOnUiThread.
     */
    public void onEventBackgroundThread(ChatThreadUpdatedEvent event) {
        refreshThread(event.getThreadId());
    }

    /**
     * A message is applied only if its seq number is newer than the thread's last one, so repeated
     * or older deliveries leave the thread unchanged. The message text is used as the thread id
     * for the store lookup. An unknown thread triggers a full reload with a friend sync instead.
     */
    private void handleNewMessage(Message msg) {
        if (threadStore != null) {
            String pendingRoomId = msg.getText();
            ChatThreadInfo thread = threadStore.getByThreadId(pendingRoomId);

            if (thread == null) {
                loadThreads(true);
            } else if (thread.getLastMessageSeqNo() < msg.getSeqNo()) {
                thread.setLastMessageSeqNo(msg.getSeqNo());
                thread.setLastMessageSentByMe(msg.isSentByMe());
                thread.setSeqNoBase(msg.getSeqNo());

                if (msg.isSentByMe()) {
                    thread.setLastMessage(msg.getContent());
                } else {
                    // A received message previews its translation when it has one, otherwise its
                    // content. Own messages always show the content.
                    if (msg.hasTranslation()) {
                        thread.setLastMessage(msg.getTranslatedText());
                    } else {
                        thread.setLastMessage(msg.getContent());
                    }
                }

                thread.setLastMessageDate(msg.getSentDate());

                // The unread count grows by one for each received message outside a pending
                // request room, so 3 becomes 4. A message sent by me, or one in a pending room,
                // resets it to 0.
                if (!msg.isSentByMe() && !ApiManager.isPendingRequestId(pendingRoomId)) {
                    thread.setNewMessageCount(thread.getNewMessageCount() + 1);
                } else {
                    thread.setNewMessageCount(0);
                }

                // The store write comes before refreshBadge, which reads the store back and so
                // sees this change.
                threadStore.update(thread);
                refreshBadge();
            }
        }
    }

    /**
     * Rebuilds a thread's preview and seq base from the newest stored message, on the background
     * event thread.
     */
    private void refreshThread(String roomId) {
        if (threadStore == null) {
            threadStore = ChatListDatabase.getInstance(getActivity());
        }

        ChatThreadInfo thread = threadStore.getByThreadId(roomId);

        if (thread == null) {
            // A thread missing from the store means the list is stale, so the whole list is
            // reloaded on the UI thread.
            getActivity().runOnUiThread(() -> {
                loadThreads(true);
            });
        } else {
            MessageDatabase store = MessageDatabase.getInstance(getActivity());
            Message latestMsg = store.getLatest(roomId);

            if (latestMsg != null) {
                thread.setSeqNoBase(latestMsg.getSeqNo());

                if (!latestMsg.isSentByMe() && latestMsg.hasTranslation()) {
                    thread.setLastMessage(latestMsg.getTranslatedText());
                } else {
                    thread.setLastMessage(latestMsg.getContent());
                }

                thread.setLastMessageDate(latestMsg.getSentDate());
            } else {
                // With no stored messages the seq base is reset to UNSET_SEQ_NO. The preview
                // becomes the "<< EMPTY >>" marker, or the unsent-message notice when unsent
                // messages remain. toThreadItems never keeps an "<< EMPTY >>" preview over the
                // server's one.
                thread.setSeqNoBase(Message.UNSET_SEQ_NO.longValue());

                if (store.getUnsentByThread(roomId).isEmpty()) {
                    thread.setLastMessage("<< EMPTY >>");
                } else {
                    thread.setLastMessage(getString(com.torsano.android.R.string.uncompleted_message_remaining));
                }
            }

            threadStore.update(thread);

            // refreshBadge changes the adapter, so it is posted to the main thread.
            getActivity().runOnUiThread(() -> {
                refreshBadge();
            });
        }
    }

    /**
     * Shows the stored list at once, then the server list. isBackground is passed to fetchThreads,
     * where true also syncs friends.
     */
    private void loadThreads(boolean isBackground) {
        // Merges the stored thread list with the server's list; each server result is also
        // passed on to the subject the stored list is bound to.
        io.reactivex.subjects.BehaviorSubject aSubject = io.reactivex.subjects.BehaviorSubject.create();

        // takeUntil on the subject ends the stored stream as soon as the server result is pushed
        // to the subject. A late store read therefore cannot overwrite the server data.
        Observable storedThreads = countUnreadSummary().takeUntil(aSubject);
        Observable fetchedThreads = fetchThreads(isBackground)
                .doOnNext(SubjectNextConsumer.create(aSubject));

        // Both streams produce the same pair of unread count and thread list and are handled
        // alike. The spinner is hidden when the merged stream completes or errors.
        Observable.merge(storedThreads, fetchedThreads)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AppSchedulers.mainScheduler())
        .subscribe((Consumer<Pair>) thread -> {
            // isAdded skips results that arrive after the fragment has left its activity.
            if (thread != null && isAdded()) {
                int unreadCount = (Integer) thread.first;
                List<ChatThreadInfo> threads = (List<ChatThreadInfo>) thread.second;

                // update message badge
                BadgeManager.setCount("PREFS_BADGE_COUNT_MESSAGES", unreadCount);

                // update adapter
                if (threads != null) {
                    // clear followed by addAll replaces the whole list. Each call notifies the
                    // adapter, so updateTrialButton sees the final size.
                    adapter.clear();
                    adapter.addAll(threads);
                }
            }
        }, (Consumer<Throwable>) error -> {
            error.printStackTrace();
            spinnerHeader.findViewById(com.torsano.android.R.id.spinner).setVisibility(View.GONE);

            // Only SQLite errors are reported; other failures are only printed.
            if (error instanceof SQLiteException) {
                ErrorReporter.report(error);
            }
        }, () -> {
            spinnerHeader.findViewById(com.torsano.android.R.id.spinner).setVisibility(View.GONE);
        });
    }

    /**
     * Adapter over the fragment's thread list. Every data change also updates the empty state
     * through updateTrialButton, and removals lower the badge.
     */
    private class ChatListAdapter extends ArrayAdapter<ChatThreadInfo> {
        private LayoutInflater inflater = null;
        private List<ChatThreadInfo> threads = null;
        /**
         * Null when the drawable can't be loaded, and buildPreview then leaves the text plain.
         */
        private ImageSpan callIcon;

        @Override
        public void remove(ChatThreadInfo object) {
            // Routed through removeThread, so removing a row through the base API also lowers the
            // badge.
            removeThread(object);
        }

        ChatListAdapter(Context context, int resId, List<ChatThreadInfo> threadItems) {
            super(context, resId, threadItems);

            inflater = LayoutInflater.from(context);

            this.threads = threadItems;

            Drawable callDrawable = ResourcesCompat.getDrawable(context.getResources(),
                    com.torsano.android.R.drawable.ic_messagelistcall, null);
            if (callDrawable != null) {
                // Bounds are set to the intrinsic size because an ImageSpan draws its drawable
                // within its bounds.
                callDrawable.setBounds(0, 0, callDrawable.getIntrinsicWidth(), callDrawable.getIntrinsicHeight());
                CenteredImageSpan imageSpan = new CenteredImageSpan(callDrawable);
                imageSpan.setUseAscent(false);

                callIcon = imageSpan;
            }
        }

        /**
         * Removes the first row whose thread id equals peerName. The loop stops right after
         * removing, because continuing a for-each over the list it just changed would throw
         * ConcurrentModificationException.
         */
        void removeThreadByPeer(String peerName) {
            if (peerName != null && (threads != null) && (threads.size() > 0)) {
                for (ChatThreadInfo item : threads) {
                    if (item.getThreadId() != null && item.getThreadId().equals(peerName)) {
                        removeThread(item);
                        break;
                    }
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Runs after every change. For example, 0 threads marks the empty state and 3 clears
            // it.
            MessageListFragment.this.updateTrialButton(threads.size());
        }

        public void removeThread(ChatThreadInfo thread) {
            // The row's unread count comes off the badge before the row goes, so a thread with 4
            // unread lowers the badge by 4.
            int unreadMessages = (int) thread.getNewMessageCount();

            BadgeManager.decreaseCount("PREFS_BADGE_COUNT_MESSAGES", unreadMessages);
            super.remove(thread);
        }

        /**
         * Rows are matched by thread id, and nothing changes when none matches. The replacement's
         * thread id is dereferenced, so it must not be null.
         */
        public void replaceThread(ChatThreadInfo replacement) {
            String replacementThreadId = replacement.getThreadId();

            for (int i = 0, count = threads.size(); i < count; i++) {
                if (replacementThreadId.equals(threads.get(i).getThreadId())) {
                    threads.set(i, replacement);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Only the first matching row changes. The change lives in memory until the next reload
         * from the store or the server.
         */
        void clearUnread(String peerName) {
            if (peerName != null && threads != null && !threads.isEmpty()) {
                for (ChatThreadInfo item : threads) {
                    if (peerName.equals(item.getThreadId())) {
                        item.setNewMessageCount(0);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        /**
         * Wraps the preview text. When callIcon exists, only the first occurrence of the call
         * character is drawn as the icon. Null text gives an empty string.
         */
        private SpannableString buildPreview(String msg) {
            SpannableString result;

            if (msg == null) {
                result = new SpannableString("");
            } else {
                result = new SpannableString(msg);

                if (callIcon != null && msg.contains("\u260e")) {
                    int l = msg.indexOf("\u260e");
                    // r is one past that single-char character, so the span covers exactly it.
                    int r = l + "\u260e".length();

                    result.setSpan(callIcon, l, r, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions here exclude the header, since the ListView wrapper shifts them before
            // calling the adapter.
            ChatThreadInfo item = threads.get(position);
            ViewHolder holder = null;

            // Rows are recycled: the ViewHolder built on first inflation is kept in the view's tag
            // and reused on later binds.
            if (convertView == null) {
                convertView = inflater.inflate(com.torsano.android.R.layout.item_chat, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(com.torsano.android.R.id.peer_name);
                holder.messageView = (TextView) convertView.findViewById(com.torsano.android.R.id.recent_message);
                holder.timeView = (TextView) convertView.findViewById(com.torsano.android.R.id.recent_message_timestamp);
                holder.profileView = (UserProfileImageView) convertView.findViewById(com.torsano.android.R.id.peer_profile_image);
                holder.counterView = (TextView) convertView.findViewById(com.torsano.android.R.id.chatlist_new_message_counter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(item.isDeleted() ? getContext().getString(com.torsano.android.R.string.deleted_user) :
                    item.getFriendName());
            // 최근 메시지
            final SpannableString previewMsg;
            String lastMsg = item.getLastMessage();

            // A last message equal to this fixed marker is shown as the sent_image or
            // received_image string, picked by who sent it.
            if (lastMsg != null && lastMsg.equals("<<\ud83d\uddbc>>")) {
                if (item.isLastMessageSentByMe()) {
                    previewMsg = new SpannableString(getString(com.torsano.android.R.string.sent_image));
                } else {
                    previewMsg = new SpannableString(getString(com.torsano.android.R.string.received_image));
                }
            } else {
                // Any other text is first localized for call entries, then passed to buildPreview.
                previewMsg = buildPreview(Message.localizeCallTextWithIcon(getActivity(), item.getLastMessage()));
            }

            long numNewMessages = item.getNewMessageCount();
            holder.messageView.setText(previewMsg);
            // 최근 대화 시간
            holder.timeView.setText(item.getDisplayTime());
            holder.profileView.setProfile(item, 0, null);

            String counterMessage;

            // Counts up to 99 are shown as they are. For example, 150 shows "99+".
            if (numNewMessages < 100) {
                counterMessage = String.valueOf(numNewMessages);
            } else {
                counterMessage = "99+";
            }

            holder.counterView.setText(counterMessage);
            // The counter is hidden at 0.
            holder.counterView.setVisibility(numNewMessages > 0 ? View.VISIBLE : View.GONE);
            // Style is set on every bind because a recycled row keeps whatever a previous bind
            // set.
            holder.messageView.setTypeface(Typeface.DEFAULT);
            holder.messageView.setTextColor(Color.BLACK);

            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            TextView messageView;
            TextView timeView;
            UserProfileImageView profileView;
            TextView counterView;
        }
    }

    /**
     * Drives the empty-state flag from the row count. Called from the adapter's
     * notifyDataSetChanged.
     */
    private void updateTrialButton(int numberOfThreadItems) {
        EmptyStateViewModel state = getState(EmptyStateViewModel.class);

        if (numberOfThreadItems == 0) {
            state.setEmpty(true);
        } else {
            state.setEmpty(false);
        }
    }

    /**
     * The menu depends on whether the friend can be blocked. With no friend record or a
     * non-blockable friend there is one item: block and delete for a live user, which goes to
     * confirmCloseRoom with no block id so nothing is blocked, or plain delete for a deleted user.
     * Otherwise the first item blocks the friend's id and deletes, and the second only deletes.
     */
    private void showThreadMenu(final ChatThreadInfo chatTheadInfo) {
        String title = chatTheadInfo.isDeleted() ? getString(com.torsano.android.R.string.deleted_user) :
                chatTheadInfo.getFriendName();
        AppDialog.Builder builder = new AppDialog.Builder(getActivity()).setTitle(title);
        FriendDatabase friendStore = FriendDatabase.getInstance(getActivity());
        FriendEntry friend = friendStore.getFriendByThreadId(chatTheadInfo.getThreadId());

        if (friend == null || friend.isNonBlockable()) {
            boolean isDeleted = chatTheadInfo.isDeleted();
            String[] menus = {
                    (!isDeleted ? (
                        getString(com.torsano.android.R.string.friendlist_dialog_block) + " & "
                    ) : "") + getString(com.torsano.android.R.string.delete)
            };

            builder.setItems(menus, (dialog, which) -> {
                switch (which) {
                    case 0:
                        if (isDeleted) {
                            confirmDelete(chatTheadInfo);
                        } else {
                            confirmCloseRoom(chatTheadInfo, null);
                        }
                        break;

                    default:
                        break;
                }
            });
        } else {
            String[] menus = {
                    getString(com.torsano.android.R.string.friendlist_dialog_block) + " & " +
                            getString(com.torsano.android.R.string.delete),
                    getString(com.torsano.android.R.string.delete)
            };

            builder.setItems(menus, (dialog, which) -> {
                switch (which) {
                    case 0:
                        confirmCloseRoom(chatTheadInfo, friend.getFriendId());
                        break;

                    case 1:
                        confirmDelete(chatTheadInfo);
                        break;

                    default:
                        break;
                }
            });
        }

        AppDialog menuDialog = builder.create();
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();
    }

    /**
     * Deletion happens only on OK; cancel just dismisses.
     */
    private void confirmDelete(final ChatThreadInfo info) {
        AppDialog.Builder builder = new AppDialog.Builder(getActivity());
        builder
                .setMessage(com.torsano.android.R.string.chatroom_deletion_warning)
                .setCancelable(true)
                .setPositiveButton(com.torsano.android.R.string.ok, (dialog, which) -> deleteThread(info))
                .setNegativeButton(com.torsano.android.R.string.cancel, (dialog, which) -> dialog.cancel());

        AppDialog deleteConfirmDialog = builder.create();
        deleteConfirmDialog.show();
    }

    /**
     * The row and its badge share are removed first, so the list updates at once.
     * CloseMessageThreadTask then closes the thread on the thread pool executor.
     */
    private void deleteThread(ChatThreadInfo thread) {
        adapter.removeThread(thread);
        new CloseMessageThreadTask(getActivity(), thread.getThreadId())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void confirmCloseRoom(final ChatThreadInfo info, final String blockUserId) {
        AppDialog.Builder closeConfirmDialogBuilder = new AppDialog.Builder(getActivity());
        closeConfirmDialogBuilder
                .setMessage(com.torsano.android.R.string.closeroom_confirm)
                .setCancelable(true)
                .setPositiveButton(com.torsano.android.R.string.ok, (dialog, which) -> {
                    deleteThread(info);

                    // Blocking runs only when a block id was given, after deletion has started.
                    if (!TextUtils.isEmpty(blockUserId)) {
                        new FriendActions.FriendBlockTask().execute(blockUserId);
                    }
                })
                .setNegativeButton(com.torsano.android.R.string.cancel, (dialog, which) -> dialog.cancel());

        AppDialog closeConfirmDialog = closeConfirmDialogBuilder.create();
        closeConfirmDialog.show();
    }

    /**
     * Re-reads the whole list from the store on an IO thread and applies it on the main thread as
     * loadThreads does. The badge is set to the summed count, not adjusted.
     */
    private void refreshBadge() {
        countUnreadSummary()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AppSchedulers.mainScheduler())
                .subscribe((Consumer<Pair<Integer, List<ChatThreadInfo>>>) thread -> {
                    if (thread != null && isAdded()) {
                        int unreadCount = thread.first;
                        List<ChatThreadInfo> threads = thread.second;

                        // update message badge
                        BadgeManager.setCount("PREFS_BADGE_COUNT_MESSAGES", unreadCount);

                        // update adapter
                        if (threads != null) {
                            adapter.clear();
                            adapter.addAll(threads);
                        }
                    }
                }, (Consumer<Throwable>) error -> {
                    error.printStackTrace();
                });
    }

    /**
     * Reads the store once per subscription and emits one pair of summed unread count and thread
     * list, then completes. Counts of 2, 0 and 5 give 7. A null list gives 0 with a null list, and
     * subscribers then leave the adapter alone.
     */
    private Observable<Pair<Integer, List<ChatThreadInfo>>> countUnreadSummary() {
        return Observable.create((io.reactivex.ObservableOnSubscribe<Pair<Integer, List<ChatThreadInfo>>>) emitter -> {
            int unreadCount = 0;
            List<ChatThreadInfo> threads = threadStore.getChatList();

            if (threads != null) {
                unreadCount = 0;

                for (ChatThreadInfo t : threads) {
                    unreadCount = (int) (unreadCount + t.getNewMessageCount());
                }
            }

            emitter.onNext(new Pair<>(unreadCount, threads));
            emitter.onComplete();
        });
    }

    /**
     * Converts server entries, skipping nulls, and keeps each thread's stored visibility. Each
     * result is written to the store while the unread counts are summed. This method removes no
     * stored threads.
     */
    private Pair<Integer, List<ChatThreadInfo>> toThreadItems(MessageThreadInfo[] threads) {
        final ArrayList<ChatThreadInfo> threadItems = new ArrayList<ChatThreadInfo>();
        int unreadCount = 0;

        for (MessageThreadInfo entry : threads) {
            if (entry != null) {
                ChatThreadInfo item = new ChatThreadInfo(entry);
                ChatThreadInfo prevItem = threadStore.getByThreadId(item.getThreadId());

                if (prevItem != null) {
                    item.setVisible(prevItem.isVisible());

                    // The stored preview wins when the server seq number is not newer or the
                    // server sends no text, unless it is "<< EMPTY >>". For example, server seq 10
                    // against stored 12 keeps the stored text.
                    if ((item.getLastMessageSeqNo() <= prevItem.getLastMessageSeqNo()
                            || (item.getLastMessage() == null))
                            && !"<< EMPTY >>".equals(prevItem.getLastMessage())) {
                        item.setLastMessage(prevItem.getLastMessage());
                    }
                }

                threadItems.add(item);
                threadStore.insert(item);
                unreadCount = (int) (unreadCount + item.getNewMessageCount());
            }
        }

        return new Pair<>(unreadCount, threadItems);
    }

    /**
     * Collects each entry's friend info and hands the whole list to syncFriends in one call.
     */
    private void saveFriends(MessageThreadInfo[] threads) {
        ArrayList<FriendInfo> friends = new ArrayList<FriendInfo>();

        for (MessageThreadInfo entry : threads) {
            friends.add(entry.getFriendInfo());
        }

        FriendDatabase friendDatabase = FriendDatabase.getInstance(getActivity());
        friendDatabase.syncFriends(friends);
    }

    /**
     * Calls listMessageThreads synchronously inside the wrapper. An empty array leaves the pair
     * null, and friends are synced only when newFetchRequired is true.
     */
    private Observable<Pair<Integer, List<ChatThreadInfo>>> fetchThreads(boolean newFetchRequired) {
        return ApiRequests.observableWithErrorsDeprecated(() -> {
            Pair<Integer, List<ChatThreadInfo>> pair = null;
            MessagingService proxy = ApiManager.createApiProxy(MessagingService.class);
            MessageThreadInfo[] threads = proxy.listMessageThreads();

            if (threads.length != 0) {
                if (newFetchRequired) {
                    saveFriends(threads);
                }

                pair = toThreadItems(threads);
            }

            return pair;
        });
    }
}
