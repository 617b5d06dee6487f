/*
 * Runs the screen for one chat thread. It fills ChatRoomAdapter from the local message cache and
 * from the server, loads older pages when the user scrolls up, and sends text and image messages
 * through background tasks whose results update the adapter and the database. onCreate reads a
 * ChatRoomInfo from saved state or launch extras, then sends a friend request, creates a thread or
 * opens an existing one. Results that yield a thread go through applyMessageThread and may then
 * sync messages. ChatRoomViewModel holds the room, friend and thread info that every path shares,
 * while fields such as isAtBottom, peerReadSeqNo and pendingReadMessageId carry scroll and read
 * state between callbacks. EventBus events posted elsewhere bring new messages, read marks, friend
 * changes and close requests, and how reads are acknowledged depends on whether the screen is
 * resumed.
 */
package com.torsano.ui.message;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dramezo.api.dto.AttractedFriendRequest;
import com.dramezo.api.dto.FileInfo;
import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.FriendRequestResponse;
import com.dramezo.api.dto.ImageMessageSendRequest;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.MessageThreadInfo;
import com.dramezo.api.dto.TextMessageSendRequest;
import com.dramezo.api.dto.TimeMachineFriendRequest;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.FileNotFoundException;
import com.dramezo.api.exception.FriendRejectedException;
import com.dramezo.api.exception.NotFriendException;
import com.dramezo.api.exception.PrivilegedActionException;
import com.dramezo.api.service.FriendObservables;
import com.dramezo.api.service.FriendService;
import com.dramezo.api.service.MessagingService;
import com.dramezo.api.service.TimeMachineService;
import com.torsano.ApiManager;
import com.torsano.DummyActivity;
import com.torsano.ImageFullScreenActivity;
import com.torsano.ImageFullScreenInfo;
import com.torsano.MainActivity;
import com.torsano.ServiceAsyncTask;
import com.torsano.SqliteWriteParams;
import com.torsano.SqliteWriteTask;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.LifecycleActivity;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.databinding.MessageRoomBinding;
import com.torsano.event.CallEvent;
import com.torsano.event.ChatRoomClosedEvent;
import com.torsano.event.ChatRoomEvent;
import com.torsano.event.ChatThreadUpdatedEvent;
import com.torsano.event.ConnectionEvent;
import com.torsano.event.LanguageEvent;
import com.torsano.event.MessageActionEvent;
import com.torsano.event.MessageReceivedEvent;
import com.torsano.event.MessageSentEvent;
import com.torsano.event.MessagesRefreshEvent;
import com.torsano.event.NameEvent;
import com.torsano.event.NicknameEvent;
import com.torsano.event.NoticeEvent;
import com.torsano.event.ProfileImageUpdatedEvent;
import com.torsano.event.ReportEvent;
import com.torsano.event.StatusEvent;
import com.torsano.event.TimedEvent;
import com.torsano.event.UserProfileEvent;
import com.torsano.event.VisibilityEvent;
import com.torsano.gcm.GcmMessageHandler;
import com.torsano.model.ChatRoomInfo;
import com.torsano.model.ChatThreadInfo;
import com.torsano.model.FriendEntry;
import com.torsano.model.HistoryInfo;
import com.torsano.model.Message;
import com.torsano.model.Message.AsyncUploadState;
import com.torsano.model.Message.MessageState;
import com.torsano.model.ProfileInfo;
import com.torsano.repository.GemCountCache;
import com.torsano.repository.HistoryRepository;
import com.torsano.ui.friend.ProfilePopupActivity;
import com.torsano.util.AlwaysFinishChecker;
import com.torsano.util.AttributionReporter;
import com.torsano.util.BadgeManager;
import com.torsano.util.CloseMessageThreadTask;
import com.torsano.util.FileUtils;
import com.torsano.util.FriendActions;
import com.torsano.util.GemRequiredChecker;
import com.torsano.util.ImageUtils;
import com.torsano.util.KeyboardUtils;
import com.torsano.util.Logger;
import com.torsano.util.MessageFetcher;
import com.torsano.util.NumberFormats;
import com.torsano.util.PermissionUtils;
import com.torsano.util.ToastUtils;
import com.torsano.util.UriPermissionUtils;
import com.torsano.util.database.ChatListDatabase;
import com.torsano.util.database.FriendDatabase;
import com.torsano.util.database.HistoryDatabase;
import com.torsano.util.database.MessageDatabase;
import com.torsano.util.upload.RetryFileUploader;
import com.torsano.widget.AppDialog;
import com.torsano.widget.LoadingDialog;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Extends LifecycleActivity, whose getState supplies the shared ChatRoomViewModel and whose
 * awaitLifecycle signals end the Rx chains at STOP or DESTROY. The onEventMainThread handlers
 * below receive events while the activity is registered, from the end of onCreate until onDestroy.
 */
public class MessageRoomActivity extends LifecycleActivity {

    private static final String TAG = MessageRoomActivity.class.getSimpleName();

    /**
     * One key serves both the launch extras written by launch and the saved instance state, so
     * restoreState reads either bundle the same way.
     */
    private static final String KEY_CHATROOM_INFO = "KEY_CHATROOM_INFO";
    private static final String KEY_IMAGE_URI = "KEY_IMAGE_URI";
    /**
     * These two keys hold parallel lists: entry i of the id list and entry i of the state list
     * describe the same upload, with the state stored as its enum ordinal.
     */
    private static final String KEY_SQLITEID = "KEY_SQLITEID";
    private static final String KEY_ASYNCUPLOADSTATE = "KEY_ASYNCUPLOADSTATE";

    /**
     * The request codes must stay distinct because onActivityResult and onRequestPermissionsResult
     * route on these values alone.
     */
    private static final int REQUESTCODE_CAMERA = 10;
    private static final int REQUESTCODE_IMAGE_PICK = 11;
    private static final int REQUESTCODE_IMAGE_FULLSCREEN = 13;
    private static final int REQUESTCODE_PERMISSIONS_CAMERA = 20;
    private static final int REQUESTCODE_PERMISSIONS_GALLERY = 21;

    /**
     * Used as the cache page size, as the server page size, and as the item count below which
     * loadMessagesFromCache asks the server for more.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * A message still SENDING when the cache is loaded is shown as FAIL once more than 20000 ms
     * (20 seconds) have passed since its sent date.
     */
    private static final long SEND_TIMEOUT_MSEC = 20000L;
    /**
     * The first poll waits 1000 ms and each later one 3000 ms, so 20 polls can sleep up to 1000 +
     * 19 × 3000 = 58000 ms before the image task gives up, not counting request time.
     */
    private static final int IMAGEMESSAGE_MAX_POLLCOUNT = 20;

    private MessageRoomBinding binding;


    private ChatRoomAdapter messageAdapter = null;
    /**
     * Set from the first value of each non-empty server page; once false, reaching the top no
     * longer loads older messages.
     */
    private boolean hasMoreMessages = true;

    private MessageDatabase messageCache = null;
    /**
     * Position of the first completely visible item at the previous scroll event. Paging fires
     * only when this moves from non-zero to zero, so repeated scroll events at the top do not load
     * again.
     */
    private int firstVisiblePosition = 0;
    /**
     * true while the last item of the message list is completely visible
     */
    private Boolean isAtBottom = true;

    /**
     * Mirrors the friend's isOfficial flag; applyFriendProfile uses it to keep the input area
     * hidden for such friends.
     */
    private boolean isSurfTeam = false;
    /**
     * Set once the initial load from the server has been scheduled after loading the cache
     */
    private boolean initialLoadRequested = false;

    /**
     * Created once in onCreate; every send, poll and thread lookup below goes through this proxy.
     */
    private MessagingService messagingService;

    /**
     * Shown by OpenThreadTask only when the cache yields no messages, and hidden by whichever load
     * first shows messages.
     */
    private LoadingDialog progressDialog = null;
    /**
     * Highest seqNo received while no pending request was set; updateReadState acks it on the next
     * resume and resets it to null.
     */
    private Long pendingReadMessageId;
    /**
     * Copied from the thread configuration in applyMessageThread.
     */
    private boolean notificationEnabled = true;
    /**
     * Records which of the send and video-call buttons the text watcher last showed, so visibility
     * changes only when the input flips between blank and non-blank.
     */
    private boolean inputNotEmpty = false;
    private Context appContext;

    /**
     * Set and cleared together with attachPanelShown by the attach panel open and close methods;
     * the text watcher reads this flag and back handling reads the other.
     */
    private boolean attachMode;
    /**
     * Holds the camera output target made by createCameraIntent before the camera starts, or the
     * picked gallery URI. It is kept in saved state so a camera result still finds its file after
     * the activity is recreated.
     */
    private Uri imageUri = null;

    /**
     * Becomes true only when the video-call panel's fade-in ends, so keys and text typed during
     * the fade do not close it.
     */
    boolean videoCallActive = false;

    /**
     * Highest message seqNo the peer has read. It starts at -1, is seeded from the room's read
     * mark in onCreate, and later moves with thread data and TimedEvent.
     */
    private long peerReadSeqNo = -1;

    /**
     * Prevents a second broker subscription; it is set right after subscribing and cleared when
     * that stream ends.
     */
    private boolean subscribed = false;

    private boolean attachPanelShown = false;


    @Override
    protected void onResume() {
        // Marks this thread as the pending request on ApiManager while resumed. While one is set,
        // handleIncomingMessage acks at once instead of deferring through pendingReadMessageId,
        // and isMessageVisible can return true.
        String pendingRequestId = getChatRoomId();
        if (pendingRequestId != null) {
            ApiManager.setPendingRequestId(pendingRequestId);
        }
        // Acks reads that were deferred while paused before the adapter refreshes.
        updateReadState();
        messageAdapter.refreshSentMessages();
        // Pairs with saveUploadStates in onPause so the upload progress shown on image messages
        // survives the pause.
        messageAdapter.restoreUploadStates();
        super.onResume();

        // Official friends are logged under a separate screen name.
        FriendEntry friend = getState(ChatRoomViewModel.class).getFriend();
        if (friend != null && friend.isOfficial()) {
            Analytics.logScreen(ScreenName.MESSAGE_ROOM_SURFTEAM);
        } else {
            Analytics.logScreen(ScreenName.MESSAGE_ROOM);
        }
    }

    @Override
    protected void onPause() {
        String pendingRequestId = getChatRoomId();
        if (pendingRequestId != null) {
            // Once this is cleared, messages arriving while paused are not acked right away but
            // recorded for the next resume.
            ApiManager.clearPendingRequestId(pendingRequestId);
        }

        messageAdapter.saveUploadStates();
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Runs on every start because the subscription ends at STOP through takeUntil. Before
        // thread info is known this does nothing, and the thread tasks subscribe later.
        subscribeToBrokerTopic();
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The room is saved so restoreState can rebuild the view model after the activity is
        // recreated.
        outState.putSerializable(KEY_CHATROOM_INFO, getState(ChatRoomViewModel.class).getRoom());
        if (imageUri != null) {
            outState.putParcelable(KEY_IMAGE_URI, imageUri);
        }

        ArrayList<String> stateKeys = new ArrayList<>();
        ArrayList<Integer> uploadStates = new ArrayList<>();
        // Flattens each (local id, upload state) pair into the two parallel lists; for example, a
        // pair (42, UPLOADED_TO_S3) becomes "42" in the id list and that constant's ordinal at the
        // same index.
        for (Pair pair : messageAdapter.getUploadStates()) {
            stateKeys.add(String.valueOf(pair.first));
            uploadStates.add(((AsyncUploadState) pair.second).ordinal());
        }
        outState.putStringArrayList(KEY_SQLITEID, stateKeys);
        outState.putIntegerArrayList(KEY_ASYNCUPLOADSTATE, uploadStates);

        super.onSaveInstanceState(outState);
    }

    /**
     * Called with either the saved bundle or the launch extras; both carry the room under
     * KEY_CHATROOM_INFO.
     */
    private void restoreState(Bundle savedState) {
        getState(ChatRoomViewModel.class).setRoom((ChatRoomInfo) savedState.getSerializable(KEY_CHATROOM_INFO));

        // When no image URI was saved this yields null, leaving imageUri unset.
        imageUri = (Uri) savedState.getParcelable(KEY_IMAGE_URI);

        // Attribution values found in the bundle are reported through AttributionReporter each
        // time restoreState sees them, together with their info type.
        String attributionData = savedState.getString("ATTRIBUTION_DATA");
        if (attributionData != null) {
            String infoType = savedState.getString("ATTRIBUTION_INFO_TYPE");
            Logger.logVerbose(TAG, "sending attribution data to server : " + attributionData + ", " + infoType);
            new AttributionReporter(this, attributionData, infoType).report();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logDebug(TAG, "Saved Instance State: " + savedInstanceState);

        appContext = getApplicationContext();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_message_room);

        progressDialog = new LoadingDialog(this);

        // A missing network only shows a toast; loading still goes ahead and the cache can fill
        // the list.
        if (!ApiManager.isNetworkConnected()) {
            showNoNetworkMessage();
        }

        // Saved state takes priority over the launch intent; with neither saved state nor intent
        // extras the screen closes at once.
        if (savedInstanceState != null) {
            Logger.logDebug(TAG, "init ChatRoom from saved instance state");
            restoreState(savedInstanceState);

        } else {
            if (getIntent() == null || getIntent().getExtras() == null) {
                finish();
                return;
            }
            Logger.logDebug(TAG, "init ChatRoom from getIntent");
            restoreState(getIntent().getExtras());
        }

        ChatRoomViewModel stateHolder = getState(ChatRoomViewModel.class);
        ChatRoomInfo chatRoomInfo = stateHolder.getRoom();
        // Without a room nothing below can work, so the activity finishes before binding the view
        // model or building the adapter.
        if (chatRoomInfo == null) {
            finish();
            return;
        }
        binding.setViewModel(stateHolder);

        messagingService = ApiManager.createApiProxy(MessagingService.class);

        messageCache = MessageDatabase.getInstance(appContext);

        // The local friend row is looked up by thread id and may be null for a thread not yet
        // known locally; the view model receives it either way.
        FriendEntry selectedFriend = null;
        FriendDatabase fdb = FriendDatabase.getInstance(this);
        if (fdb != null) {
            selectedFriend = fdb.getFriendByThreadId(chatRoomInfo.getMessageThreadId());
        }
        stateHolder.setFriend(selectedFriend);
        // Effectively final copy so the click lambda can capture the friend found here.
        FriendEntry f = selectedFriend;
        // Opens the profile popup from the avatar or the name unless the room is deleted. It
        // prefers the local friend row, then the friend inside loaded thread info, and otherwise
        // does nothing.
        View.OnClickListener onClickListener = v -> {
            if (!chatRoomInfo.isDeleted()) {
                ProfilePopupActivity.ProfilePopupContext context;
                if (f != null) {
                    context = new ProfilePopupActivity.ProfilePopupContext(f, ProfilePopupActivity.Referrer.MESSAGE_ROOM);
                } else if (stateHolder.getMessageThreadInfo() != null) {
                    context = new ProfilePopupActivity.ProfilePopupContext(
                            stateHolder.getMessageThreadInfo().getFriendInfo(), ProfilePopupActivity.Referrer.MESSAGE_ROOM);
                } else {
                    return;
                }
                startActivity(ProfilePopupActivity.createIntent(this, context));
            }
        };
        binding.profileImage.setOnClickListener(onClickListener);
        binding.userName.setOnClickListener(onClickListener);
        applyFriendProfile(selectedFriend);

        binding.chatListView.setVerticalScrollBarEnabled(false);

        // Only the exact state string ACCEPTED counts; a missing friend row means not accepted
        // until later data calls setAccepted.
        boolean isAccepted = selectedFriend != null && "ACCEPTED".equals(selectedFriend.getState());
        messageAdapter = new ChatRoomAdapter(this, chatRoomInfo, isAccepted);
        // Restores the upload states that onSaveInstanceState wrote into the two parallel lists.
        if (savedInstanceState != null) {
            messageAdapter.restoreState(savedInstanceState);
        }
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The list lays out from the top; reaching the newest message relies on the explicit
        // scroll calls made after loads and sends.
        llm.setStackFromEnd(false);
        binding.chatListView.setLayoutManager(llm);
        binding.chatListView.setAdapter(messageAdapter);
        binding.chatListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int completelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

                // Loads older messages when the first item has just become completely visible. For
                // example, a scroll that moves the first complete item from 3 to 0 while
                // hasMoreMessages is true requests the page before the current first message.
                if (firstVisiblePosition != 0 && completelyVisibleItem == 0 && hasMoreMessages) {
                    if (messageAdapter != null && messageAdapter.getItemCount() > 0) {
                        Message message = messageAdapter.getFirstMessage();
                        Long seqNo = null;
                        if (message != null) {
                            // A pending message at the top has no server seqNo, so null is passed
                            // as the anchor instead of UNSET_SEQ_NO.
                            seqNo = (message.getSeqNo() != Message.UNSET_SEQ_NO.longValue()) ? Long.valueOf(message.getSeqNo()) : null;
                            // loadMessagesLocal reads the page before this seqNo from the cache
                            // and falls back to the server when that page is empty.
                            loadMessagesLocal(chatRoomInfo.getMessageThreadId(), seqNo);
                        }
                    }
                }
                // Recorded after the check so the next scroll event compares against this
                // position.
                firstVisiblePosition = completelyVisibleItem;
                // For an empty list the item count minus one is -1, which equals
                // RecyclerView.NO_POSITION, so an empty list also counts as at bottom.
                isAtBottom = (layoutManager.findLastCompletelyVisibleItemPosition() == totalItemCount - 1);
                // Reaching the end hides and clears the new-message preview that
                // showLastMessagePreview shows.
                if (isAtBottom) {
                    if (binding.messagePreviewWrapper != null) {
                        binding.messagePreviewWrapper.setVisibility(View.GONE);
                    }
                    if (binding.messagePreview != null) {
                        binding.messagePreview.setText("");
                    }
                }
            }
        });

        // Chooses how the thread is obtained. An active room sends a friend request, through the
        // history task when history exists or by thread name otherwise. A room with no thread id
        // creates one for its friend id, and any other room opens the existing thread.
        if (chatRoomInfo.isActive()) {
            if (chatRoomInfo.getHistory() != null) {
                RequestFriendTask sft = new RequestFriendTask(
                        chatRoomInfo.getHistory(),
                        new TimeMachineFriendRequest(
                                chatRoomInfo.getHistory().getUsername(),
                                true
                        )
                );
                sft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if (chatRoomInfo.getThreadName() != null) {
                requestFriend(chatRoomInfo.getThreadName(), true);
            }
        } else if (chatRoomInfo.getMessageThreadId() == null) {
            if (chatRoomInfo.getFriendId() != null) {
                CreateThreadTask stt = new CreateThreadTask();
                stt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{chatRoomInfo.getFriendId()});
            }
        } else {
            OpenThreadTask ott = new OpenThreadTask();
            ott.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{chatRoomInfo.getMessageThreadId()});
            if (selectedFriend != null) {
                // Copies the local friend id into the room so later removal and profile actions
                // have it before thread info arrives.
                chatRoomInfo.setFriendId(selectedFriend.getFriendId());
            }
        }

        if (chatRoomInfo.getMessageThreadId() != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification whose id is the hashCode of this thread id.
            notificationManager.cancel(chatRoomInfo.getMessageThreadId().hashCode());
        }

        // Seeded from the room; applyMessageThread and the thread tasks move it later.
        peerReadSeqNo = chatRoomInfo.getReadMark();

        binding.inputMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit first closes an open attach panel, or otherwise the video-call panel,
                // before the buttons are swapped.
                if (attachMode) {
                    closeAttachPanel();
                } else if (videoCallActive) {
                    closeVideoCall();
                }

                // Whitespace counts as blank, so typing only spaces keeps the video-call button.
                // Typing "a" into an empty box hides that button and shows send, and deleting back
                // to empty reverses the swap.
                if (isNotBlank(s)) {
                    if (!inputNotEmpty) {
                        inputNotEmpty = true;
                        binding.activateVideoCallButton.setVisibility(View.GONE);
                        binding.sendMessageButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (inputNotEmpty) {
                        inputNotEmpty = false;
                        binding.sendMessageButton.setVisibility(View.GONE);
                        binding.activateVideoCallButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        binding.backButton.setOnClickListener(v -> goBack());

        binding.moreButton.setOnClickListener(v -> openDrawer());

        binding.closeSettingsButton.setOnClickListener(v -> {
            // close settings pane
            binding.drawerLayout.closeDrawer(Gravity.END);
        });

        binding.blockExit.setOnClickListener(v -> {
            // block user
            binding.drawerLayout.closeDrawer(Gravity.END);
            showBlockDialog();
        });

        binding.exitView.setOnClickListener(v -> {
            binding.drawerLayout.closeDrawer(Gravity.END);
            showDeleteDialog();
        });

        binding.messagePreviewWrapper.setOnClickListener(v -> {
            scrollToBottom();
        });

        // Read-only rooms hide the input. Deleted rooms lose the notification and favorite
        // options, and official friends lose the favorite option.
        setBlockedState(chatRoomInfo.isReadOnly());
        if (chatRoomInfo.isDeleted()) {
            binding.notificationOption.setVisibility(View.GONE);
            binding.favoriteOption.setVisibility(View.GONE);
        } else if (selectedFriend != null && selectedFriend.isOfficial()) {
            binding.favoriteOption.setVisibility(View.GONE);
        }


        binding.readdFriendButton.setOnClickListener(v -> {
            // Re-adding shows the friend request banner and returns the name to its full width.
            showFriendRequestBanner();
            updateUsernameLayout(false);
        });

        // Registered only after the adapter exists, since the event handlers below use
        // messageAdapter or the view model.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the bus unregistered first. Setting binding to null
        // afterward makes the binding != null checks in late async callbacks skip view work.
        progressDialog.dismiss();
        EventBus.getDefault().unregister(this);

        binding = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a key is handled. MENU is tracked and consumed, and any other
        // key pressed while the video-call panel is open closes the panel and is passed to the
        // text box so the keystroke still lands there.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    event.startTracking();
                    return true;
                default:
                    if (videoCallActive) {
                        closeVideoCall();
                        return binding.inputMessage.onKeyDown(keyCode, event);
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // The default branch comes before the MENU case, so with no video call open it falls
        // through to the MENU case and reaches super.
        switch (keyCode) {
            default:
                if (videoCallActive) {
                    closeVideoCall();
                    return binding.inputMessage.onKeyMultiple(keyCode, repeatCount, event);
                }
            case KeyEvent.KEYCODE_MENU:
                return super.onKeyMultiple(keyCode, repeatCount, event);
        }
    }


    /**
     * close settings pane when the back button pressed if the pane is open
     */
    @Override
    public void onBackPressed() {
        // Back first closes the settings drawer, then the attach panel, and only then leaves the
        // room.
        if (binding != null && binding.drawerLayout.isDrawerOpen(Gravity.END)) {
            binding.drawerLayout.closeDrawer(Gravity.END);
        } else if (attachPanelShown) {
            closeAttachPanel();
        } else {
            goBack();
        }
    }

    /**
     * When this room is the only activity in its task, the main screen is started before leaving,
     * so back lands there rather than ending the task.
     */
    void goBack() {
        // opened as task root, so bring up the main screen first
        if (isTaskRoot()) {
            openMainScreen();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; cancelled picks and captures are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_CAMERA:
                    closeAttachPanel();
                    // The camera wrote to the imageUri set by createCameraIntent, so no intent
                    // data is needed here.
                    sendMedia(0, imageUri);
                    break;
                case REQUESTCODE_IMAGE_PICK:
                    if (data != null) {
                        // The gallery result carries the picked image URI, which also replaces
                        // imageUri.
                        imageUri = data.getData();
                    } else {
                        Logger.logError(TAG, "Error: intent is null for REQUESTCODE_IMAGE_PICK at onActivityResult()!");
                        break;
                    }
                    closeAttachPanel();
                    sendMedia(0, imageUri);
                    break;
                case REQUESTCODE_IMAGE_FULLSCREEN:
                    if (data != null) {
                        // The full-screen viewer returns the local id of a message to resend; -1
                        // means none was given.
                        long messageId = data.getLongExtra("MESSAGE_ID", -1L);
                        if (messageId != -1L) {
                            Message message = messageCache.getById(messageId);
                            if (message != null) {
                                messageAdapter.resendMessage(message);
                            }
                        } else {
                            Logger.logError(TAG, "Error: messageId is MESSAGEID_UNDEFINED for REQUESTCODE_IMAGE_FULLSCREEN at onActivityResult()!");
                        }
                    } else {
                        Logger.logError(TAG, "Error: intent is null for REQUESTCODE_IMAGE_FULLSCREEN at onActivityResult()!");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permissions are re-checked through PermissionUtils rather than by reading grantResults.
        // When they are granted, the same camera or gallery intent as the click handlers is
        // started, with the same toast if no app handles it.
        switch (requestCode) {
            case REQUESTCODE_PERMISSIONS_CAMERA:
                if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    try {
                        startActivityForResult(createCameraIntent(), REQUESTCODE_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        if (!isFinishing()) {
                            ToastUtils.showToastRes(this, R.string.error_camera_capture, Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;

            case REQUESTCODE_PERMISSIONS_GALLERY:
                if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    try {
                        startActivityForResult(createGalleryIntent(), REQUESTCODE_IMAGE_PICK);
                    } catch (ActivityNotFoundException e) {
                        if (!isFinishing()) {
                            ToastUtils.showToastRes(this, R.string.gallery_activity_not_found, Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Subscribes at most once per start, and only when the thread has a broker channel and the
     * login response has no push channel name. Each non-empty payload from the channel is handed
     * to GcmMessageHandler.
     */
    private void subscribeToBrokerTopic() {
        MessageThreadInfo messageThreadInfo = getState(ChatRoomViewModel.class).getMessageThreadInfo();
        if (messageThreadInfo != null && messageThreadInfo.getBrokerChannelName() != null && !subscribed) {
            LoginResponse response = ApiManager.getLoginResponse();
            if (response == null || response.getPushChannelName() == null) {
                Logger.logDebug(TAG, "subscribeTopic : brokerChannel");
                ApiManager.getNetworkClientObservable()
                        .toFlowable(BackpressureStrategy.LATEST)
                        .switchMap(networkClient -> networkClient
                                .subscribe(messageThreadInfo.getBrokerChannelName(), null)
                        )
                        .filter((io.reactivex.functions.Predicate<String>) s -> !TextUtils.isEmpty(s))
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .doFinally(() -> {
                            subscribed = false;
                        })
                        .subscribeOn(AppSchedulers.mainScheduler())
                        .takeUntil(awaitLifecycle(ActivityLifecycle.STOP).toFlowable(BackpressureStrategy.DROP))
                        .subscribe(
                                s -> {
                                    GcmMessageHandler.getInstance().handleMessage(s);
                                }, throwable -> {

                                }
                        );
                subscribed = true;
            }
        }
    }

    /**
     * Friend request for rooms without history. The waiting overlay stays up until the request
     * terminates, and the request is dropped if the activity is destroyed.
     */
    private void requestFriend(String username, boolean isOpening) {
        if (binding != null) {
            binding.requestingFriendWaitingView.setVisibility(View.VISIBLE);
            binding.waitingIndicator.setVisibility(View.VISIBLE);
        }

        FriendObservables.requestFriendByUserAttractionHistory(new AttractedFriendRequest(username, isOpening))
                .observeOn(AppSchedulers.mainScheduler())
                .doAfterTerminate(() -> {
                    if (binding != null) {
                        binding.requestingFriendWaitingView.setVisibility(View.INVISIBLE);
                        binding.waitingIndicator.setVisibility(View.INVISIBLE);
                    }
                })
                .compose(RxTransformers.SingleTransformers.takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY)))
                .subscribe(
                        response -> {
                            Logger.logDebug(TAG, response.toString());
                            ChatRoomInfo room = getState(ChatRoomViewModel.class).getRoom();
                            if (room != null) {
                                // The pending request id is set only while resumed, matching what
                                // onResume and onPause do.
                                if (ActivityLifecycle.RESUME.intersects(getCurrentState())) {
                                    ApiManager.setPendingRequestId(response.getMessageThreadInfo().getMessageThreadId());
                                }
                                // saveThreadInfo applies the response only when a history row was
                                // updated.
                                saveThreadInfo(response);
                            }
                        },

                        error -> {
                            ChatRoomInfo room = getState(ChatRoomViewModel.class).getRoom();
                            if (room != null) {
                                // A rejection posts a status event and finishes. A gem-cost error
                                // asks through GemRequiredChecker, retrying with isOpening false
                                // on confirm and finishing on cancel, and returns without
                                // finishing. Any other error shows a toast and finishes.
                                if (error instanceof FriendRejectedException) {
                                    EventBus.getDefault().post(new StatusEvent(R
                                            .string.friendrejected));
                                } else if (error instanceof PrivilegedActionException) {
                                    if (((PrivilegedActionException) error).getWouldCostGems() != null) {
                                        new GemRequiredChecker(MessageRoomActivity.this, room, ((PrivilegedActionException) error).getWouldCostGems())
                                                .start(new GemRequiredChecker.Callback() {
                                                    @Override
                                                    public void onConfirmed() {
                                                        requestFriend(username, false);
                                                    }

                                                    @Override
                                                    public void onCancelled() {
                                                        finish();
                                                    }
                                                });
                                    }
                                    return;
                                } else {
                                    ToastUtils.showToastRes(this, R.string.error_cant_talk_with_left_user, Toast.LENGTH_LONG);
                                }
                                finish();
                            }
                        }
                );
    }

    /**
     * Persists the peer read mark to the chat list database on the io scheduler; failures are only
     * printed.
     */
    private void updateReadSeqNo(long seqNo) {
        ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
        if (chatRoom != null) {
            io.reactivex.Completable.fromAction(() -> {
                ChatListDatabase.getInstance(appContext).updateReadMark(chatRoom.getMessageThreadId(), seqNo);
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AppSchedulers.mainScheduler())
                    .subscribe(
                            () -> {
                            }, throwable -> {
                                throwable.printStackTrace();
                            }
                    );
        }
    }

    /**
     * Adds a pushed message unless its seqNo is already listed. It shows a preview when the
     * message comes from the peer and the user is scrolled up, and follows it when at the bottom.
     */
    private void handleIncomingMessage(Message message) {
        ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
        if (chatRoom != null) {
            Long seqNo = message.getSeqNo();
            if (!messageAdapter.hasMessage(seqNo.longValue())) {
                messageAdapter.addMessage(message);

                if (message.getSender().equals(Message.MessageSender.PEER)) {
                    if (!isAtBottom) {
                        showLastMessagePreview(chatRoom.getProfile().getUsername(), message.getDisplayText(appContext));
                    }
                }

                if (isAtBottom) {
                    scrollToBottom();
                }
            }

            // While resumed the message is acked at once; otherwise the highest seqNo seen is kept
            // for updateReadState. Example: with 5 pending, a new 7 gives 7, and a later 3 leaves
            // 7.
            if (ApiManager.hasPendingRequest()) {
                MessageFetcher.ackMessage(chatRoom.getMessageThreadId(), seqNo.intValue());
            } else if (pendingReadMessageId == null || pendingReadMessageId <= seqNo) {
                pendingReadMessageId = seqNo;
            }
        }
    }

    /**
     * REQUESTED_BY_PEER shows the accept/ignore banner, IGNORED_BY_USER shows the re-add button,
     * and other states change nothing.
     */
    private void checkFriendState() {
        MessageThreadInfo messageThreadInfo = getState(ChatRoomViewModel.class).getMessageThreadInfo();
        if (messageThreadInfo != null) {
            String friendState = messageThreadInfo.getFriendInfo().getState();
            if (friendState.equals("REQUESTED_BY_PEER")) {
                showFriendRequestBanner();
            } else if (friendState.equals("IGNORED_BY_USER")) {
                updateUsernameLayout(true);
            }
        }
    }

    private void showFriendRequestBanner() {
        MessageThreadInfo messageThreadInfo = getState(ChatRoomViewModel.class).getMessageThreadInfo();
        if (messageThreadInfo != null) {
            String requestMessage = getString(R.string.friend_request, messageThreadInfo.getFriendInfo().getSimpleName());
            requestMessage = NumberFormats.applyDirectionMark(requestMessage);

            if (binding != null) {
                binding.requestFriendMessage.setText(requestMessage);
                binding.requestFriendView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the list from the cache: the newest page of up to PAGE_SIZE, gap fills between its
     * ends, unsent messages at the end, and refetches of deleted placeholders. A one-time server
     * load follows if the list cannot scroll.
     */
    private void loadMessagesFromCache() {
        if (binding != null) {
            ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
            if (chatRoom != null) {

                Logger.logDebug(TAG, "getMessageFromCache");
                // An anchor of -1 asks for the newest page.
                List<Message> messages = messageCache.getPreviousPage(chatRoom.getMessageThreadId(), -1L, PAGE_SIZE);

                // A gap check needs at least two messages to form a range.
                if (messages.size() > 1) {
                    fetchMissingMessages(messages.get(0).getSeqNo(), messages.get(messages.size() - 1).getSeqNo());
                }

                List<Message> sendingMessages = messageCache.getUnsentByThread(chatRoom.getMessageThreadId());

                // Example: a SENDING message sent 25000 ms ago exceeds the 20000 ms limit, so it
                // is turned to FAIL and given a local id, which lets the retry dialog act on it.
                for (Message message : sendingMessages) {
                    if (message.getState() == MessageState.SENDING) {
                        long sendingTime = new Date().getTime() - message.getSentDate().getTime();
                        if (sendingTime > SEND_TIMEOUT_MSEC) {
                            message.setState(MessageState.FAIL);
                            message.assignLocalId(this);
                        }
                    }
                }
                // Unsent messages go after the cached page, below the sent history.
                messages.addAll(sendingMessages);
                // Clearing before re-adding stops repeated calls, such as OpenThreadTask's
                // onPreExecute followed by syncMessages, from duplicating rows.
                messageAdapter.clearMessages();

                for (Message message : messages) {
                    // add to message area
                    messageAdapter.addMessage(message);

                    // if necessary, fetch before specific seq number
                    if (message.isDeleted()) {
                        final long seqNo = message.getSeqNo();
                        loadMessagesFromServer(chatRoom.getMessageThreadId(), seqNo - 1, "forward", 1);
                    }
                }
                // Upload states are reapplied because clearing the adapter dropped them.
                messageAdapter.restoreUploadStates();

                // load from the server when the cached messages don't fill the screen
                if (messageAdapter.getItemCount() < PAGE_SIZE && !initialLoadRequested) {
                    // Waits for the next layout so canScrollUp reflects the real content height;
                    // the listener removes itself after its first call.
                    binding.chatListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // single screen activity (no scroll)
                            if (!canScrollUp()) {
                                loadMessagesFromServer(chatRoom.getMessageThreadId(), null, "backward", PAGE_SIZE);
                            }
                            binding.chatListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    initialLoadRequested = true;
                }
                // Keeps the newest message in view unless the user had scrolled up.
                if (isAtBottom) {
                    scrollToBottom();
                }
            }
        }
    }

    void showProgress() {
        progressDialog.show();
    }

    /**
     * Hides the dialog only while it is shown and the activity is not finishing, so late callbacks
     * do not touch a closing window.
     */
    void hideProgress() {
        if (!isFinishing() && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * Chooses between server and cache by comparing the server's last seqNo with the cache
     * maximum, then acks up to the cache maximum when the user has not read the server's last
     * message.
     */
    private void syncMessages() {

        ChatRoomViewModel stateHolder = getState(ChatRoomViewModel.class);
        ChatRoomInfo chatRoom = stateHolder.getRoom();
        MessageThreadInfo messageThreadInfo = stateHolder.getMessageThreadInfo();
        if (chatRoom == null || messageThreadInfo == null || chatRoom.getMessageThreadId() == null || messageCache == null) {
            return;
        }
        Long maxSeqNoFromServer = messageThreadInfo.getLastMessageSeqNo();
        int maxSeqNoFromCache = messageCache.getMaxSeqNo(chatRoom.getMessageThreadId());

        // Example: server 120 and cache 118 differ, so the newest page comes from the server,
        // while equal values load only from the cache. An unknown server value also goes to the
        // server.
        if (maxSeqNoFromServer == null ||
                maxSeqNoFromServer.intValue() != maxSeqNoFromCache) {
            loadMessagesFromServer(chatRoom.getMessageThreadId(), null, "backward", PAGE_SIZE);
        } else {
            loadMessagesFromCache();
            hideProgress();
        }

        // The ack uses the cache maximum, which can trail the server's last seqNo.
        if (messageThreadInfo.getLastMessageSeqNo() != null &&
                !messageThreadInfo.getLastMessageSeqNo().equals(messageThreadInfo.getMessageSeqNoUserRead())) {
            MessageFetcher.ackMessage(chatRoom.getMessageThreadId(), maxSeqNoFromCache);
        }
    }

    private void showNoNetworkMessage() {
        ToastUtils.showToastRes(this, R.string.no_network_message, Toast.LENGTH_LONG);
    }

    /**
     * @param stranger true to show the re-add friend button next to the user name
     */
    private void updateUsernameLayout(boolean stranger) {
        // Stranger mode shows the re-add button and narrows the name with the short max-width
        // dimension so both fit.
        if (binding != null) {
            ImageButton readdFriendButton = binding.readdFriendButton;
            readdFriendButton.setVisibility(stranger ? View.VISIBLE : View.GONE);
            Resources resources = readdFriendButton.getResources();
            int maxWidth = resources.getDimensionPixelSize(stranger ?
                    R.dimen.message_room_username_max_width_short : R.dimen.message_room_username_max_width);
            binding.userName.setMaxWidth(maxWidth);
        }
    }

    /**
     * Writes the flag into the room as well as into the view, so later isReadOnly checks see the
     * same value.
     */
    private void setBlockedState(boolean blocked) {
        ChatRoomInfo room = getState(ChatRoomViewModel.class).getRoom();
        if (room != null) {
            room.setReadOnly(blocked);
            if (binding != null) {
                binding.inputWrapper.setVisibility(blocked ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Applies a friend row to the view model, the room and the header; a null friend is ignored.
     * An ACCEPTED friend also switches the adapter to accepted mode and refreshes it.
     */
    private void applyFriendProfile(FriendEntry friend) {
        if (friend != null) {
            ChatRoomViewModel stateHolder = getState(ChatRoomViewModel.class);
            ChatRoomInfo room = stateHolder.getRoom();
            if (room != null) {
                stateHolder.setFriend(friend);
                room.setFriendId(friend.getFriendId());
                isSurfTeam = friend.isOfficial();
                room.setProfile(new ProfileInfo(
                        friend.getSimpleName(),
                        friend.getLocation(),
                        friend.getGender(),
                        friend.getThumbnailUrl()));
                // The room is set back on the view model after its profile changed.
                stateHolder.setRoom(room);

                // An official friend always gets a hidden input here, whatever the room's own flag
                // says.
                setBlockedState(room.isReadOnly() || isSurfTeam());

                if (messageAdapter != null && "ACCEPTED".equals(friend.getState())) {
                    messageAdapter.setAccepted(true);
                    messageAdapter.refresh();
                }
            }
        }
    }

    /**
     * Takes a fetched thread: stores it, handles the friend's deletion, refreshes profile data and
     * friend rows, records the thread id and notification setting, and raises peerReadSeqNo.
     */
    private void applyMessageThread(MessageThreadInfo messageThread) {
        ChatRoomViewModel viewModel = getState(ChatRoomViewModel.class);
        ChatRoomInfo room = viewModel.getRoom();
        if (room != null) {
            viewModel.setMessageThreadInfo(messageThread);

            // Runs only on the first deletion seen, since room.isDeleted() is true afterward; the
            // friend's deleted flag is a Boolean, and null counts as not deleted.
            if (!room.isDeleted() && messageThread.getFriendInfo().getDeleted() != null && messageThread.getFriendInfo().getDeleted()) {
                room.setDeleted(true);
                setBlockedState(messageThread.isReadOnly());
                removeChatRoom(room.getFriendId());
                EventBus.getDefault().post(new VisibilityEvent(true));
            }

            // Profile image comparison and database access run on the AsyncTask pool rather than
            // the main thread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                updateProfileImage(messageThread);
            });

            FriendEntry friend = new FriendEntry(messageThread.getFriendInfo());

            applyFriendProfile(friend);
            saveFriendProfile(friend);

            room.setMessageThreadId(messageThread.getMessageThreadId());
            notificationEnabled = messageThread.getMessageThreadConfig().isNotificationEnabled();

            Long seqNo = messageThread.getMessageSeqNoPeerRead();
            // Only moves forward: with a current value of 12, a server value of 10 keeps 12, and
            // 15 raises it to 15.
            if (seqNo != null && peerReadSeqNo < seqNo) {
                peerReadSeqNo = seqNo;
            }
        }
    }

    /**
     * Updates an existing chat-list row only when its picture or thumbnail URL changed, carrying
     * over the row's visibility flag, and then posts ProfileImageUpdatedEvent.
     */
    private void updateProfileImage(MessageThreadInfo info) {
        ChatListDatabase chatListDatabase = ChatListDatabase.getInstance(MessageRoomActivity.this);
        ChatThreadInfo newThreadInfo = new ChatThreadInfo(info);
        ChatThreadInfo oldThreadInfo = chatListDatabase.getByThreadId(info.getMessageThreadId());

        if (oldThreadInfo != null && isProfileImageChanged(newThreadInfo, oldThreadInfo)) {
            Logger.logDebug(TAG, "Profile image of a friend has been updated");
            newThreadInfo.setVisible(oldThreadInfo.isVisible());
            chatListDatabase.update(newThreadInfo);
            EventBus.getDefault().post(new ProfileImageUpdatedEvent());
        }
    }

    private boolean isProfileImageChanged(ChatThreadInfo newThreadInfo, ChatThreadInfo oldThreadInfo) {
        // TextUtils.equals treats two nulls as equal, so a URL missing on both sides is not a
        // change.
        return !TextUtils.equals(oldThreadInfo.getPictureUrl(), newThreadInfo.getPictureUrl())
                || !TextUtils.equals(oldThreadInfo.getThumbnailUrl(), newThreadInfo.getThumbnailUrl());
    }

    /**
     * Deletes the friend row on the io scheduler, then posts ReportEvent with that id on the main
     * thread; errors are only printed.
     */
    private void removeChatRoom(final String friendId) {

        io.reactivex.Single.fromCallable(() -> {
            FriendDatabase.getInstance(appContext).deleteFriend(friendId);
            return friendId;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AppSchedulers.mainScheduler())
                .subscribe(
                        (deletedFriendId) -> {
                            EventBus.getDefault().post(new ReportEvent(deletedFriendId, true));
                        }, Throwable::printStackTrace
                );
    }

    /**
     * Saves the friend row on the io scheduler, then posts NameEvent with the friend id on the
     * main thread.
     */
    private void saveFriendProfile(FriendEntry friend) {

        io.reactivex.Single.fromCallable(() -> {
            FriendDatabase.getInstance(MessageRoomActivity.this)
                    .updateFriend(friend);
            return friend.getFriendId();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AppSchedulers.mainScheduler())
                .subscribe(
                        friendId -> EventBus.getDefault().post(new NameEvent(friendId)),
                        Throwable::printStackTrace
                );
    }

    private void openDrawer() {
        if (binding != null) {
            // Hides the keyboard, then opens the settings drawer on the end side.
            KeyboardUtils.hideKeyboard(this, binding.inputMessage);
            binding.drawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * Offers retry or cancel for a failed message; a null message is only logged.
     */
    void showFailDialog(final Message message) {
        if (message == null) {
            Logger.logError(TAG, "Error: message is null at showFailDialog()!");
            return;
        }
        AppDialog.Builder builder = new AppDialog.Builder(this);
        String assureRetryMsg = getString(R.string.assure_transmissionretry);
        SpannableString string = new SpannableString(assureRetryMsg);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        string.setSpan(styleSpan, 0, assureRetryMsg.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder
                .setMessage(string)
                .setCancelable(true)
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    resendMessage(message);
                    dialog.cancel();
                })
                .setNegativeButton(R.string.cancel_trans, (dialog, which) -> {
                    cancelFailedMessage(message);
                    dialog.cancel();
                })
                .create()
                .show();
    }

    /**
     * Removes the failed message from the list by its local id, then passes it to persistMessage,
     * which writes it with mode 1 and signals the chat list on success.
     */
    void cancelFailedMessage(Message message) {
        ChatRoomAdapter.MessagePosition position = messageAdapter.findPositionBySqliteId(message.getLocalId());
        Message failedMessage = messageAdapter.getMessage(position);
        messageAdapter.removeMessage(failedMessage);
        persistMessage(message);
    }

    private String getChatRoomId() {
        ChatRoomInfo chatRoomInfo = getState(ChatRoomViewModel.class).getRoom();
        return chatRoomInfo != null ? chatRoomInfo.getMessageThreadId() : null;
    }

    /**
     * Retries a failed message in place: state SENDING in the cache and the adapter, then the
     * matching send task. Images restart their upload state from INITIAL.
     */
    private void resendMessage(final Message message) {
        if (message != null) {
            ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
            if (chatRoom != null) {

                message.setState(MessageState.SENDING);
                messageCache.update(message);

                // The message is reset to SENDING with UNSET_SEQ_NO in the cache first and then
                // on screen, so a reload during the retry shows it as pending.
                messageAdapter.updateMessageState(message.getLocalId(), MessageState.SENDING, Message.UNSET_SEQ_NO.longValue(), new Date());

                if (Message.MessageType.MEDIA_IMAGE.equals(message.getType())) {
                    messageAdapter.updateUploadState(message.getLocalId(), AsyncUploadState.INITIAL);
                    new SendImageMessageTask(message.getLocalId(), chatRoom).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Message.MediaAttachment[]{message.getMedia()});
                } else {
                    // A retry passes isRetry true and the message's plain text.
                    new SendTextMessageTask(message.getLocalId(), true, chatRoom).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{message.getPlainText(appContext)});
                }
            }
        }
    }

    /**
     * Writes one message through SqliteWriteTask with mode 1 on the pool. Success posts
     * ChatThreadUpdatedEvent for this thread; failure is only logged.
     */
    private void persistMessage(final Message message) {
        SqliteWriteTask.SqliteWriteCallback listener = new SqliteWriteTask.SqliteWriteCallback() {
            @Override
            public void onSuccess() {
                ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
                if (chatRoom != null) {
                    EventBus.getDefault().post(new ChatThreadUpdatedEvent(chatRoom.getMessageThreadId()));
                }
            }

            @Override
            public void onFailure() {
                Logger.logError(TAG, "Error: SqliteWriteTask.SqliteWriteListener.onWriteFail() is called!");
            }
        };
        SqliteWriteParams params = new SqliteWriteParams(appContext, 1, message, listener);
        new SqliteWriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SqliteWriteParams[]{params});
    }

    /**
     * Fills and shows the banner for a message that arrived while the user was scrolled up.
     */
    private void showLastMessagePreview(String lastName, String lastMessage) {
        if (binding != null) {
            if (binding.messagePreview != null && binding.messagePreviewWrapper != null) {
                // One fixed display string is replaced by the localized received-image text; any
                // other text is shown as "name : text".
                if (lastMessage.equals("<<\uD83D\uDDBC>>")) {
                    String imageReceivedMessage = getString(R.string.received_image);
                    binding.messagePreview.setText(imageReceivedMessage);
                } else {
                    binding.messagePreview.setText(String.format("%s : %s", lastName, lastMessage));
                }
                binding.messagePreviewWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    boolean isSurfTeam() {
        return isSurfTeam;
    }

    long getPeerReadSeqNo() {
        return peerReadSeqNo;
    }

    private boolean canScrollUp() {
        // A direction of -1 asks whether content lies above, so false means the list is at its top
        // or fits one screen.
        return binding.chatListView != null && binding.chatListView.canScrollVertically(-1);
    }

    private boolean isNotBlank(Editable editable) {
        // Example: "  " trims to empty and counts as blank, while " a " does not.
        return !editable.toString().trim().isEmpty();
    }

    /**
     * Only media type 0, an image, is handled. The URI is resolved to a file path, measured,
     * turned into an IMAGE_FULLSIZE attachment and sent through SendImageMessageTask.
     */
    private void sendMedia(int mediaType, Uri mediaUri) {
        switch (mediaType) {
            case 0: {
                if (mediaUri == null) {
                    Logger.logError(TAG, "Error: mediaUri is null at sendMedia()!");
                    break;
                }
                String mediaPath = FileUtils.getFilePathFromUri(this, mediaUri);
                // A URI that does not resolve to a path is dropped with a log, and nothing is
                // sent.
                if (mediaPath == null) {
                    Logger.logDebug(TAG, "Error while sending a media");
                    break;
                }
                ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
                if (chatRoom != null) {
                    Uri fileUri = Uri.fromFile(new File(mediaPath));
                    // The measured width and height fill both the display size and the original
                    // size fields of the attachment.
                    Pair dimensions = ImageUtils.getImageDimensions(getApplicationContext(), fileUri);
                    Message.MediaAttachment attachment = new Message.MediaAttachment("IMAGE_FULLSIZE", fileUri.toString(),
                            ((Integer) dimensions.first).intValue(), ((Integer) dimensions.second).intValue(),
                            (Integer) dimensions.first, (Integer) dimensions.second);
                    Message message = new Message(chatRoom.getMessageThreadId(), attachment);
                    // The adapter lookups and the task both use this local id to find the message
                    // later.
                    long msgLocalId = message.resolveLocalId(this);
                    messageAdapter.addMessage(message);
                    // The INITIAL upload state is set before the task starts, so progress updates
                    // move forward from it.
                    messageAdapter.updateUploadState(msgLocalId, AsyncUploadState.INITIAL);
                    new SendImageMessageTask(msgLocalId, chatRoom).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Message.MediaAttachment[]{attachment});
                    scrollToBottom();
                    if (binding != null) {
                        binding.inputMessage.requestFocus();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends one text message identified by its local id and applies the server result to the
     * adapter and the database.
     */
    private class SendTextMessageTask extends ServiceAsyncTask {

        /**
         * Local id of the message row, not the server seqNo.
         */
        long messageId = -1L;
        boolean isRetry;
        ChatRoomInfo chatRoom;

        SendTextMessageTask(long messageId, boolean isRetry, ChatRoomInfo chatRoom) {
            this.messageId = messageId;
            this.isRetry = isRetry;
            this.chatRoom = chatRoom;
        }

        @Override
        protected MessageInfo doWork() throws Exception {
            return sendTextMessageRequest();
        }

        @Override
        protected void onResult(Exception e, Object result) {
            onTextSent(e, (MessageInfo) result);
        }

        /**
         * Looks the message up in the adapter by local id, gives it a fresh UUID as extra info and
         * saves that before sending, so each attempt carries a new id.
         */
        protected MessageInfo sendTextMessageRequest() throws AuthenticationException, IOException {
            Logger.logVerbose(TAG, "SendTextMessageTask doInBackground()");
            String[] params = (String[]) getParams();
            Logger.logDebug(TAG, "SendTextMessageTask threadid" + chatRoom.getMessageThreadId());
            Message message = messageAdapter.getMessage(messageAdapter.findPositionBySqliteId(messageId));
            message.setExtraInfo(UUID.randomUUID().toString());
            messageCache.update(message);

            // The text comes from the task parameters, not from the message object.
            return messagingService.sendTextMessage(new TextMessageSendRequest(chatRoom.getMessageThreadId(), message.getExtraInfo(), params[0], true));
        }

        /**
         * Failure marks the message FAIL with no seqNo. Success stores the server seqNo, sent date
         * and translated text. Either way the change is written with mode 0.
         */
        protected void onTextSent(Exception e, MessageInfo messageInfo) {
            if ((e != null) || (messageInfo == null)) {
                if (e != null) {
                    Logger.logErrorException(TAG, e);
                }
                Message message = messageAdapter.updateMessageState(messageId, MessageState.FAIL, Message.UNSET_SEQ_NO.longValue(), new Date());
                // Null means the adapter no longer holds the message, for example after it was
                // cancelled, so nothing is written.
                if (message == null) {
                    Logger.logDebug(TAG, "message is already handled(sqlId): " + messageId);
                } else {
                    SqliteWriteParams params = new SqliteWriteParams(appContext, 0, message, null);
                    new SqliteWriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SqliteWriteParams[]{params});
                }
                return;
            }

            // On success the local row takes the server seqNo and sent date, replacing
            // UNSET_SEQ_NO.
            Message message = messageAdapter.updateMessageState(messageId, MessageState.SENT, messageInfo.getMessageSeqNo(), messageInfo.getDateMessageSent());
            if (message == null) {
                Logger.logDebug(TAG, "No message to be updated(sqlId): " + messageId);
            } else {
                message.setTranslatedText(messageInfo.getTranslatedMessage());
                SqliteWriteParams params = new SqliteWriteParams(appContext, 0, message, null);
                new SqliteWriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SqliteWriteParams[]{params});
                EventBus.getDefault().post(new MessageSentEvent(message));
            }
        }
    }

    /**
     * Uploads an image file, registers it as a message, and polls until the server reports the
     * sent message, reporting upload stages to the adapter along the way.
     */
    private class SendImageMessageTask extends ServiceAsyncTask {

        long messageId = -1L;
        ChatRoomInfo chatRoom;

        SendImageMessageTask(long messageId, ChatRoomInfo chatRoom) {
            this.messageId = messageId;
            this.chatRoom = chatRoom;
        }

        @Override
        protected MessageInfo doWork() throws Exception {
            return uploadImageMessage();
        }

        @Override
        protected void onResult(Exception e, Object result) {
            onSendResult(e, (MessageInfo) result);
        }

        /**
         * @return MessageInfo for the image message to be sent.
         */
        protected MessageInfo uploadImageMessage() throws AuthenticationException, IOException {
            // The steps are: resize, PREPARED_TO_UPLOAD, blocking upload, UPLOADED_TO_S3, fresh
            // UUID, metadata send, then polling by that UUID. Any step that fails leaves the
            // result null, which onSendResult treats as failure.
            MessageInfo resultInfo = null;
            Logger.logVerbose(TAG, "Started SendImageMessageTask.");

            Logger.logDebug(TAG, "Thread ID of the SendImageMessageTask: " + chatRoom.getMessageThreadId());

            Message.MediaAttachment attachment = ((Message.MediaAttachment[]) getParams())[0];

            if (attachment != null) {
                Uri imageUri = Uri.parse(attachment.url);

                // A null resized path skips every later step and yields null.
                String mediaFilePath = ImageUtils.getResizedImagePath(getApplicationContext(), imageUri);
                Logger.logDebug(TAG, "Path of the image to upload = " + mediaFilePath);

                if (mediaFilePath != null) {
                    // publishProgress hands the state to onProgressUpdate on the main thread.
                    publishProgress(new AsyncUploadState[]{AsyncUploadState.PREPARED_TO_UPLOAD});

                    // upload mediaFile to server
                    RetryFileUploader fileUploader = new RetryFileUploader(getApplicationContext(), mediaFilePath);
                    FileInfo fileInfo = fileUploader.uploadSync();

                    if (fileInfo != null) {
                        publishProgress(new AsyncUploadState[]{AsyncUploadState.UPLOADED_TO_S3});

                        Message message = messageAdapter.getMessage(messageAdapter.findPositionBySqliteId(messageId));
                        // The fresh UUID is saved before the metadata send because the same value
                        // is the poll key.
                        message.setExtraInfo(UUID.randomUUID().toString());
                        messageCache.update(message);

                        long awaitTime;
                        int retryCount;
                        try {
                            // get image dimension
                            Pair dim = ImageUtils.getImageDimensions(getApplicationContext(), Uri.fromFile(new File(mediaFilePath)));
                            Logger.logDebug(TAG, "Size of the image uploaded - width = "
                                    + Integer.toString(((Integer) dim.first).intValue()) + ", height = "
                                    + Integer.toString(((Integer) dim.second).intValue()));

                            // send image meta information to the server
                            messagingService.sendImageMessage(new ImageMessageSendRequest(chatRoom.getMessageThreadId(),
                                    message.getExtraInfo(), fileInfo, (Integer) dim.first, (Integer) dim.second));
                            // The first poll waits 1000 ms; the loop switches to 3000 ms after
                            // that.
                            awaitTime = 1000;
                            retryCount = 0;
                            resultInfo = null;
                        } catch (Exception e) {
                            Logger.logError(TAG, "Error: An exception is caught during messageService.sendImageMessage()!");
                            e.printStackTrace();
                            // A failed metadata send returns null at once, without polling.
                            return resultInfo;
                        }

                        try {
                            while (retryCount < IMAGEMESSAGE_MAX_POLLCOUNT) {
                                // poll the result of sending the image message
                                SystemClock.sleep(awaitTime);
                                awaitTime = 3000;

                                resultInfo = messagingService.pollSendImageResult(message.getExtraInfo());

                                if (resultInfo != null) {
                                    Logger.logDebug(TAG, "pollSendImageResult() succeeded! pollResultInfo = " + resultInfo.toString());
                                    break;
                                }

                                Logger.logDebug(TAG, "pollResultInfo is null. Retrying pollSendImageResult()...");
                                ++retryCount;
                            }

                            // Reaching the limit leaves resultInfo null, so the send counts as
                            // failed.
                            if (retryCount == IMAGEMESSAGE_MAX_POLLCOUNT) {
                                Logger.logDebug(TAG, "The count of trying pollSendImageResult() has reached IMAGEMESSAGE_MAX_POLLCOUNT!");
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            // An IllegalArgumentException while polling is treated as no result.
                            resultInfo = null;
                        }
                    }
                }
            }

            return resultInfo;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            onUploadProgress((AsyncUploadState[]) values);
        }

        /**
         * Only the first state in the array is used. The update is posted to the list view's queue
         * and skipped once the binding is gone.
         */
        protected void onUploadProgress(final AsyncUploadState... progress) {
            super.onProgressUpdate(progress);
            final AsyncUploadState progressState = progress[0];
            if (binding != null) {
                binding.chatListView.post(() -> messageAdapter.updateUploadState(messageId, progressState));
            }
        }

        /**
         * Failure marks the message FAIL and writes it with mode 0. Success starts a nested task
         * that marks the cache row as sent and then updates the adapter.
         */
        protected void onSendResult(Exception e, final MessageInfo messageInfo) {
            if ((e != null) || (messageInfo == null)) {
                if (e != null) {
                    Logger.logErrorException(TAG, e);
                }
                Message message = messageAdapter.updateMessageState(messageId, MessageState.FAIL, Message.UNSET_SEQ_NO.longValue(), new Date());
                SqliteWriteParams params = new SqliteWriteParams(appContext, 0, message, null);
                new SqliteWriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SqliteWriteParams[]{params});
            } else {
                new ServiceAsyncTask() {
                    @Override
                    protected Message doWork() throws Exception {
                        return markAsSentInBackground();
                    }

                    @Override
                    protected void onResult(Exception e, Object result) {
                        onMarkAsSentResult(e, (Message) result);
                    }

                    protected Message markAsSentInBackground() throws Exception {
                        MessageInfo messageInfo = ((MessageInfo[]) getParams())[0];

                        // Returns the cached message updated with the server's result.
                        return messageCache.markAsSent(null, messageId, messageInfo);
                    }

                    protected void onMarkAsSentResult(Exception e, Message message) {
                        if ((e == null) && (message != null)) {
                            // The upload is marked COMPLETED only when isMessageVisible reports
                            // the message on screen; otherwise it is set to UNDEFINED.
                            if (isMessageVisible(message.getLocalId())) {
                                messageAdapter.updateUploadState(message.getLocalId(), AsyncUploadState.COMPLETED);
                            } else {
                                messageAdapter.updateUploadState(message.getLocalId(), AsyncUploadState.UNDEFINED);
                            }
                            messageAdapter.updateMessageState(message.getLocalId(), MessageState.SENT, message.getSeqNo(), message.getSentDate());
                            EventBus.getDefault().post(new MessageSentEvent(message));
                        } else if (e != null) {
                            Logger.logErrorException(TAG, e);
                        }
                    }
                }.executeOnExecutor(THREAD_POOL_EXECUTOR, new MessageInfo[]{messageInfo});
            }
        }
    }

    /**
     * Opens an existing thread by id: shows cached messages first, fetches thread info, then
     * applies it.
     */
    private class OpenThreadTask extends ServiceAsyncTask {

        @Override
        protected MessageThreadInfo doWork() throws Exception {
            return fetchMessageThread();
        }

        @Override
        protected void onResult(Exception e, Object result) {
            onThreadOpened(e, (MessageThreadInfo) result);
        }

        @Override
        protected void onPreExecute() {
            // The cache loads on the main thread before the request starts, so messages appear
            // without waiting for the network; the dialog shows only when the cache had none.
            loadMessagesFromCache();
            if (messageAdapter.getItemCount() == 0) {
                showProgress();
            }
            super.onPreExecute();
        }

        protected MessageThreadInfo fetchMessageThread() throws AuthenticationException, IOException {
            Logger.logVerbose(TAG, "OpenThreadTask doInBackground()");
            String[] param = (String[]) getParams();
            return messagingService.getMessageThread(
                    param[0]
            );
        }

        /**
         * Any error only hides the progress dialog. Success applies the thread, syncs messages,
         * checks friend state, clears the unread count and tries the broker subscription.
         */
        protected void onThreadOpened(Exception e, MessageThreadInfo messageThread) {
            hideProgress();
            if (e == null) {
                ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
                if (chatRoom != null) {
                    if (messageThread != null) {
                        applyMessageThread(messageThread);
                        syncMessages();
                        checkFriendState();

                        ChatListDatabase db = ChatListDatabase.getInstance(MessageRoomActivity.this);
                        ChatThreadInfo chatThreadInfo = db.getByThreadId(chatRoom.getMessageThreadId());
                        // Example: 4 unread in the chat list row lowers the message badge by 4 and
                        // resets the row to 0, with its last and base seqNo taken from the thread.
                        if (chatThreadInfo != null && chatThreadInfo.getNewMessageCount() != 0) {
                            int unreadMessageCount = (int) chatThreadInfo.getNewMessageCount();

                            chatThreadInfo.setNewMessageCount(0);
                            chatThreadInfo.setLastMessageSeqNo(messageThread.getLastMessageSeqNo().longValue());
                            chatThreadInfo.setLastMessageSentByMe(messageThread.isLastMessageSentByMe());
                            chatThreadInfo.setSeqNoBase(messageThread.getLastMessageSeqNo().longValue());

                            db.update(chatThreadInfo);
                            BadgeManager.decreaseCount("PREFS_BADGE_COUNT_MESSAGES", unreadMessageCount);
                            EventBus.getDefault().post(new MessageActionEvent(chatRoom.getMessageThreadId()));
                        }
                        if (messageThread.getMessageSeqNoPeerRead() != null) {
                            // Set straight from the thread, unlike applyMessageThread, which only
                            // raises it.
                            peerReadSeqNo = messageThread.getMessageSeqNoPeerRead();
                        }
                        // onStart may have run before thread info existed, so the subscription is
                        // tried again here.
                        subscribeToBrokerTopic();
                    }
                }
            }
        }
    }

    /**
     * Creates a thread for the room's friend id and links the new thread id to the friend row.
     */
    private class CreateThreadTask extends ServiceAsyncTask {

        @Override
        protected MessageThreadInfo doWork() throws Exception {
            return createThread();
        }

        @Override
        protected void onResult(Exception e, Object result) {
            onThreadCreated(e, (MessageThreadInfo) result);
        }

        protected MessageThreadInfo createThread() throws AuthenticationException, IOException {
            Logger.logVerbose(TAG, "CreateThreadTask doInBackground()");
            String[] friendId = (String[]) getParams();
            return messagingService.createMessageThread(friendId[0]);
        }

        protected void onThreadCreated(Exception e, MessageThreadInfo messageThread) {
            if (e == null) {
                ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
                if (chatRoom != null) {
                    if (messageThread != null) {
                        applyMessageThread(messageThread);
                        // A new thread with no messages skips syncing and the friend-state check.
                        if (messageThread.getLastMessageSeqNo() != null) {
                            syncMessages();
                            checkFriendState();
                        }
                        FriendDatabase.getInstance(getApplicationContext())
                                .updateMessageThreadId(chatRoom.getFriendId(), chatRoom.getMessageThreadId());
                        if ("ACCEPTED".equals(messageThread.getFriendInfo().getState())) {
                            // For an accepted friend the peer read mark comes straight from the
                            // thread.
                            if (messageThread.getMessageSeqNoPeerRead() != null) {
                                peerReadSeqNo = messageThread.getMessageSeqNoPeerRead();
                            }
                        }
                        subscribeToBrokerTopic();
                    }
                }
            }
        }
    }

    /**
     * Sends a friend request through the time-machine service for rooms opened from history; the
     * response carries the created thread.
     */
    private class RequestFriendTask extends ServiceAsyncTask {

        HistoryInfo historyInfo = null;
        TimeMachineFriendRequest timeMachineRequest;

        RequestFriendTask(HistoryInfo historyInfo, TimeMachineFriendRequest timeMachineRequest) {
            this.historyInfo = historyInfo;
            this.timeMachineRequest = timeMachineRequest;
        }

        @Override
        protected FriendRequestResponse doWork() throws Exception {
            return requestFriendThread();
        }

        @Override
        protected void onResult(Exception e, Object result) {
            onFriendRequested(e, (FriendRequestResponse) result);
        }

        @Override
        protected void onPreExecute() {
            if (binding != null) {
                binding.requestingFriendWaitingView.setVisibility(View.VISIBLE);
                binding.waitingIndicator.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        protected FriendRequestResponse requestFriendThread() throws AuthenticationException, IOException, FileNotFoundException, PrivilegedActionException, FriendRejectedException {
            Logger.logVerbose(TAG, "RequestFriendTask doInBackground()");
            // With no history or no request the task yields null, and onFriendRequested then only
            // hides the waiting view.
            if (historyInfo != null && timeMachineRequest != null) {
                TimeMachineService timeMachineService = ApiManager.createApiProxy(TimeMachineService.class);
                return timeMachineService.requestFriendAndCreateMessageThread(
                        timeMachineRequest
                );
            }
            return null;
        }

        /**
         * Follows the same error rules as requestFriend; a successful response is applied through
         * saveThreadInfo.
         */
        protected void onFriendRequested(Exception e, FriendRequestResponse response) {
            if (binding != null) {
                binding.requestingFriendWaitingView.setVisibility(View.INVISIBLE);
                binding.waitingIndicator.setVisibility(View.INVISIBLE);
                ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
                if (chatRoom != null) {
                    if (e != null) {
                        if (e instanceof FriendRejectedException) {
                            EventBus.getDefault().post(new StatusEvent(R
                                    .string.friendrejected));
                        } else if (e instanceof PrivilegedActionException) {
                            if (((PrivilegedActionException) e).getWouldCostGems() != null) {
                                new GemRequiredChecker(MessageRoomActivity.this, chatRoom, ((PrivilegedActionException) e).getWouldCostGems())
                                        .start(new GemRequiredChecker.Callback() {
                                            @Override
                                            public void onConfirmed() {
                                                // The confirmed retry uses plain execute rather than
                                                // the pool executor and passes false for the opening
                                                // flag.
                                                if (chatRoom.getHistory() != null) {
                                                    new RequestFriendTask(
                                                            chatRoom.getHistory(),
                                                            new TimeMachineFriendRequest(
                                                                    chatRoom.getHistory().getUsername(),
                                                                    false
                                                            )
                                                    ).execute(new Void[0]);
                                                }
                                            }

                                            @Override
                                            public void onCancelled() {
                                                finish();
                                            }
                                        });
                            }
                            // A gem-cost error never finishes here; when no cost is given it
                            // simply returns.
                            return;
                        } else {
                            ToastUtils.showToastRes(MessageRoomActivity.this, R.string.error_cant_talk_with_left_user, Toast.LENGTH_LONG);
                        }
                        finish();
                    } else if (response != null) {
                        if (ActivityLifecycle.RESUME.intersects(getCurrentState())) {
                            ApiManager.setPendingRequestId(response.getMessageThreadInfo().getMessageThreadId());
                        }
                        saveThreadInfo(response);
                    }
                }
            }
        }
    }

    /**
     * Calls acceptFriend with false for the friend id. On success the request banner goes away and
     * the name shows the re-add button, and only a rejection error produces feedback.
     */
    private class IgnoreFriendTask extends ServiceAsyncTask {

        @Override
        protected Void doWork() throws Exception {
            return ignoreFriend();
        }

        @Override
        protected void onResult(Exception e, Object result) {
            onIgnoreFriendResult(e, (Void) result);
        }

        protected Void ignoreFriend() throws AuthenticationException, IOException, FriendRejectedException, NotFriendException {
            String[] friendId = (String[]) getParams();
            FriendService friendService = ApiManager.createApiProxy(FriendService.class);
            friendService.acceptFriend(friendId[0], false);
            return null;
        }

        protected void onIgnoreFriendResult(Exception e, Void param) {
            if (e != null) {
                if (e instanceof FriendRejectedException) {
                    EventBus.getDefault().post(new StatusEvent(R
                            .string.friendrejected));
                }
            } else {
                if (binding != null) {
                    binding.requestFriendView.setVisibility(View.GONE);
                }
                updateUsernameLayout(true);
            }
        }
    }

    /**
     * Puts the room under KEY_CHATROOM_INFO, the key restoreState reads from the launch extras.
     */
    public static void launch(ChatRoomInfo chatThreadInfo, Activity activity) {
        Intent intent = new Intent(activity, MessageRoomActivity.class);
        intent.putExtra(KEY_CHATROOM_INFO, chatThreadInfo);
        activity.startActivity(intent);
    }

    /**
     * Merges fetched messages while keeping the reader's place. For older pages loaded while
     * scrolled up, the first visible message and its top offset are saved and restored after
     * insertion.
     */
    private void showMessages(List<Message> messages, String type) {
        if (binding != null) {
            LinearLayoutManager llm = (LinearLayoutManager) binding.chatListView.getLayoutManager();
            Message savedScrollAnchor = null;
            int offset = 0;
            if (binding.chatListView.getChildCount() != 0) {
                int pos = llm.findFirstVisibleItemPosition();
                if (!isAtBottom && "backward".equals(type) && pos >= 0 && messageAdapter.getItemCount() > pos) {
                    // Starts at the first visible position and skips entries that are not Message
                    // objects.
                    for (int i = pos; i < messageAdapter.getItemCount(); i++) {
                        Object item = messageAdapter.getItem(i);
                        if (item instanceof Message) {
                            savedScrollAnchor = (Message) item;
                            // Child views are indexed from the first visible position, so adapter
                            // index i maps to child i − pos.
                            View v = binding.chatListView.getChildAt(i - pos);
                            offset = v == null ? 0 : v.getTop();
                            break;
                        }
                    }
                }
            }

            for (Message msg : messages) {
                // Known seqNos are not added twice; a known one only replaces the listed copy when
                // that copy is a deleted placeholder.
                if (!messageAdapter.hasMessage(msg.getSeqNo())) {
                    messageAdapter.addMessage(msg);
                } else {
                    ChatRoomAdapter.MessagePosition msgPosition = messageAdapter.findPositionByRemoteId(msg.getSeqNo());
                    Message oldMessage = messageAdapter.getMessage(msgPosition);
                    if (oldMessage != null && oldMessage.isDeleted()) {
                        messageAdapter.setMessage(msgPosition, msg);
                    }
                }
            }

            if (isAtBottom) {
                // At the bottom the list scrolls immediately, since the merge has already run.
                scrollToBottomNow();
            } else if (savedScrollAnchor != null) {
                // Example: an anchor at index 3 with top −20 moves to index 103 after 100 older
                // messages are inserted, and scrollToPositionWithOffset(103, −20) keeps it where
                // it was on screen.
                int i = messageAdapter.indexOf((Object) savedScrollAnchor);
                if (i >= 0 && llm.getItemCount() > i) {
                    // scroll to the original position
                    llm.scrollToPositionWithOffset(i, offset);
                }
            }
        }
    }

    /**
     * Finds and fetches missing messages between fromSeqNo and toSeqNo
     *
     * @param fromSeqNo seqNo of the first inclusive element
     * @param toSeqNo   seqNo of the last inclusive element
     */
    private void fetchMissingMessages(long fromSeqNo, long toSeqNo) {
        // Scans consecutive cached seqNos and fetches forward over any hole, using the hole width
        // as the page size. Example: 10 followed by 14 requests forward from 10 with size 4.
        ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
        if (chatRoom != null) {
            List<Message> localMessages = messageCache.getRange(chatRoom.getMessageThreadId(), fromSeqNo, toSeqNo);
            for (int i = 1, count = localMessages.size(); i < count; ++i) {
                final long previousSeqNo = localMessages.get(i - 1).getSeqNo();
                final long currentSeqNo = localMessages.get(i).getSeqNo();
                if (currentSeqNo - previousSeqNo > 1) {
                    loadMessagesFromServer(chatRoom.getMessageThreadId(), previousSeqNo, "forward", (int) (currentSeqNo - previousSeqNo));
                }
            }
        }
    }

    /**
     * Loads the page before seqNo from the cache. An empty page falls back to the server, and any
     * error finishes the activity.
     */
    private void loadMessagesLocal(String messageThreadId, Long seqNo) {
        Logger.logDebug(TAG, "getMessagesFromLocalAsync");
        MessageFetcher.loadMessages(messageThreadId, seqNo)
                .subscribe((io.reactivex.functions.Consumer<List<Message>>) messages -> {
                    if (messages.isEmpty()) {
                        loadMessagesFromServer(messageThreadId, seqNo, "backward", PAGE_SIZE);
                    } else {
                        hideProgress();
                        showMessages(messages, "backward");
                        // Gap filling repeats for each page read.
                        fetchMissingMessages(messages.get(0).getSeqNo(), messages.get(messages.size() - 1).getSeqNo());
                    }
                }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
                    throwable.printStackTrace();
                    finish();
                });
    }

    /**
     * Nothing is fetched until thread info is known, and any error finishes the activity.
     */
    private void loadMessagesFromServer(String messageThreadId, Long seqNo, String direction, int pageSize) {
        MessageThreadInfo messageThreadInfo = getState(ChatRoomViewModel.class).getMessageThreadInfo();
        if (messageThreadInfo != null) {
            Logger.logDebug(TAG, "getMessagesFromServerAsync");
            MessageFetcher.fetchMessagesFromServer(messageThreadId, seqNo, direction, pageSize, false)
                    .subscribe(
                            (io.reactivex.functions.Consumer<Pair<Boolean, List<Message>>>) messagesWithPrev -> {
                                List<Message> messages = messagesWithPrev.second;
                                if (messages.isEmpty()) {
                                    // Only the first backward load with no anchor acks the
                                    // thread's last seqNo when the server returns nothing.
                                    if (seqNo == null && "backward".equals(direction)) {
                                        Long lastMessageSeqNo = messageThreadInfo.getLastMessageSeqNo();
                                        if (lastMessageSeqNo != null) {
                                            MessageFetcher.ackMessage(messageThreadId, lastMessageSeqNo.intValue());
                                        }
                                    }
                                } else {
                                    hideProgress();
                                    showMessages(messages, direction);
                                    // The pair's first value decides whether scroll-up paging
                                    // continues.
                                    hasMoreMessages = messagesWithPrev.first;
                                    Message newestMessage = newestMessage(messages);
                                    // The page's newest message is posted in a MessageSentEvent
                                    // and acked by its seqNo.
                                    EventBus.getDefault().post(new MessageSentEvent(newestMessage));
                                    MessageFetcher.ackMessage(messageThreadId, (int) newestMessage.getSeqNo());
                                }
                            },
                            (io.reactivex.functions.Consumer<Throwable>) throwable -> {
                                throwable.printStackTrace();
                                finish();
                            }
                    );
        }
    }

    /**
     * Picks whichever end of the list has the higher seqNo, so it works for either order: [5..9]
     * and [9..5] both give 9, and a one-item list gives that item. Callers pass it only non-empty
     * lists.
     */
    private Message newestMessage(List<Message> receivedMessages) {
        return receivedMessages.get(0).getSeqNo() < receivedMessages.get(receivedMessages.size() - 1).getSeqNo() ? receivedMessages.get(receivedMessages.size() - 1) : receivedMessages.get(0);
    }

    /**
     * Shows the block dialog when the friend state is unknown, ACCEPTED or REQUESTED_BY_USER,
     * the delete dialog otherwise
     */
    private void showBlockDialog() {
        // In the listed states, confirming blocks the friend unless the friend is non-blockable,
        // then leaves without closing the thread. Other states go to the delete dialog.
        FriendEntry friend = getState(ChatRoomViewModel.class).getFriend();
        final String state = friend == null ? null : friend.getState();
        if (state == null || state.equals("ACCEPTED") || state.equals("REQUESTED_BY_USER")) {
            new AppDialog.Builder(this)
                    .setMessage(R.string.friendlist_block_warning)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        if (friend != null && !friend.isNonBlockable()) {
                            new FriendActions.FriendBlockTask().execute(new String[]{friend.getFriendId()});
                        }
                        leaveThread(false);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {
        // A friend in state NONE leaves without confirmation; other states confirm first and then
        // close the thread.
        FriendEntry friend = getState(ChatRoomViewModel.class).getFriend();
        final String state = friend == null ? null : friend.getState();
        if (state == null) {
            finish();
        }

        if (!"NONE".equals(state)) {
            new AppDialog.Builder(this)
                    .setMessage(R.string.chatroom_deletion_warning)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, (dialog, which) -> leaveThread(true))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            leaveThread(true);
        }
    }

    /**
     * @param removeFromList true to also close the message thread
     */
    private void leaveThread(boolean removeFromList) {
        MessageThreadInfo messageThreadInfo = getState(ChatRoomViewModel.class).getMessageThreadInfo();
        // The ChatRoomEvent carries this thread id, so this activity's own handler also matches it
        // and opens the main screen when the room is the task root.
        if (messageThreadInfo != null) {
            String messageThreadId = messageThreadInfo.getMessageThreadId();
            if (removeFromList) {
                new CloseMessageThreadTask(this, messageThreadId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            EventBus.getDefault().post(new ChatRoomEvent(messageThreadId));
        }
        finish();
    }

    private void saveThreadInfo(FriendRequestResponse response) {
        // Updates the history row by the friend's name on the io scheduler, and the history
        // repository too when at least one row changed. Back on the main thread a positive count
        // posts CallEvent and applies the response, zero applies nothing, and errors are only
        // logged.
        io.reactivex.Single.fromCallable(() -> {
            FriendInfo friendInfo = response.getMessageThreadInfo().getFriendInfo();
            int res = HistoryDatabase.getInstance(MessageRoomActivity.this).updateByName(
                    friendInfo.getSimpleName(),
                    friendInfo.getFriendId(),
                    friendInfo.getMessageThreadId(),
                    friendInfo.getState()
            );
            if (res > 0) {
                HistoryRepository.updateHistoryEntry(
                        friendInfo.getSimpleName(),
                        friendInfo.getFriendId(),
                        friendInfo.getMessageThreadId(),
                        friendInfo.getState()
                );
            }
            return res;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AppSchedulers.mainScheduler())
                .compose(RxTransformers.SingleTransformers.takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY)))
                .subscribe(
                        (count) -> {
                            if (count > 0) {
                                EventBus.getDefault().post(new CallEvent(response));
                                applyThreadInfo(response);
                            }
                        }, throwable -> {
                            Logger.logDebug(TAG, "Not found historyInfo, userId");
                        }
                );
    }


    private void applyThreadInfo(FriendRequestResponse response) {
        // Applies the thread. Accepted friends also get the peer read mark, adapter accepted mode
        // and a broker subscription. The first updated item's quantity becomes the cached gem
        // count, and messages then sync.
        ChatRoomViewModel viewModel = getState(ChatRoomViewModel.class);
        ChatRoomInfo chatRoom = viewModel.getRoom();
        if (chatRoom != null && response != null) {
            MessageThreadInfo messageThreadInfo = response.getMessageThreadInfo();
            applyMessageThread(messageThreadInfo);

            if ("ACCEPTED".equals(messageThreadInfo.getFriendInfo().getState())) {
                if (messageThreadInfo.getMessageSeqNoPeerRead() != null) {
                    peerReadSeqNo = messageThreadInfo.getMessageSeqNoPeerRead();
                }
                messageAdapter.setAccepted(true);
                messageAdapter.refresh();
                subscribeToBrokerTopic();
            }

            if (response.getUpdatedItems().length > 0) {
                GemCountCache.setGemCount(response.getUpdatedItems()[0].getQuantity());
            }
            syncMessages();
        }
    }

    public void onEventMainThread(MessagesRefreshEvent event) {
        ChatRoomViewModel viewModel = getState(ChatRoomViewModel.class);
        ChatRoomInfo roomInfo = viewModel.getRoom();
        MessageThreadInfo messageThreadInfo = viewModel.getMessageThreadInfo();
        // Uses the same guard as syncMessages, then reloads the newest page from the server.
        if (roomInfo != null && messageThreadInfo != null && roomInfo.getMessageThreadId() != null && messageCache != null) {
            loadMessagesFromServer(roomInfo.getMessageThreadId(), null, "backward", PAGE_SIZE);
        }
    }

    /**
     * Finishes when the event refers to this room's friend and is flagged as deleted.
     */
    public void onEventMainThread(ChatRoomClosedEvent event) {
        ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
        if (chatRoom != null) {
            // Compared with the friend id, not the thread id.
            if (event.getRoomId().equals(chatRoom.getFriendId()) && event.isDeleted()) {
                finish();
            }
        }
    }

    public void onEventMainThread(ChatRoomEvent event) {
        ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
        // Matches by thread id and, like goBack, opens the main screen first when this room is the
        // task root.
        if (chatRoom != null && event.getRoomId() != null && event.getRoomId().equals(chatRoom.getMessageThreadId())) {
            if (isTaskRoot()) {
                openMainScreen();
            }
            finish();
        }
    }

    /**
     * Sets the friend to accepted when the notice refers to them.
     */
    public void onEventMainThread(NoticeEvent event) {
        ChatRoomViewModel viewModel = getState(ChatRoomViewModel.class);
        FriendEntry entry = viewModel.getFriend();
        // The notice text is matched against the friend id. On a match the friend becomes an
        // ACCEPTED copy built from the old entry, the adapter switches to accepted mode, and the
        // newest page reloads.
        if (entry != null && entry.getFriendId().equals(event.getNoticeText())) {
            ChatRoomInfo chatRoom = viewModel.getRoom();
            if (chatRoom != null) {
                viewModel.setFriend(entry.toBuilder().setState("ACCEPTED").build());
                messageAdapter.setAccepted(true);
                messageAdapter.refresh();
                loadMessagesFromServer(chatRoom.getMessageThreadId(), null, "backward", PAGE_SIZE);
            }
        }
    }

    public void onEventMainThread(Message message) {
        ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();

        // The message's text is compared with the thread id to route it to this room. A deleted
        // one triggers a single-message refetch, forward from seqNo − 1 with size 1; any other
        // goes to handleIncomingMessage.
        if (chatRoom != null && message.getText().equals(chatRoom.getMessageThreadId())) {
            if (message.isDeleted()) {
                Logger.logDebug(TAG, "UpdateNeeded");
                final long seqNo = message.getSeqNo();
                loadMessagesFromServer(chatRoom.getMessageThreadId(), seqNo - 1, "forward", 1);
            } else {
                handleIncomingMessage(message);
            }
        }
    }

    public void onEventMainThread(TimedEvent event) {
        MessageThreadInfo messageThreadInfo = getState(ChatRoomViewModel.class).getMessageThreadInfo();
        if (messageThreadInfo != null && TextUtils.equals(event.getLabel(), messageThreadInfo.getMessageThreadId())) {
            // The event's timestamp value is used as the peer read mark and can only raise it.
            // Example: current 12 and event 15 gives 15, a refresh and a database write; an event
            // of 10 changes nothing.
            long readMark = event.getTimestampMs();
            if (peerReadSeqNo < readMark) {
                peerReadSeqNo = readMark;
                messageAdapter.refresh();
                updateReadSeqNo(peerReadSeqNo);
            }
        }
    }

    public void onEventMainThread(MessageReceivedEvent event) {
        Message newMessage = event.getMessage();
        // Confirms a message by its local id: the upload shows COMPLETED when visible, the state
        // becomes SENT with the server seqNo and date, and MessageSentEvent is posted.
        if (isMessageVisible(newMessage.getLocalId())) {
            messageAdapter.updateUploadState(newMessage.getLocalId(), AsyncUploadState.COMPLETED);
        }
        messageAdapter.updateMessageState(newMessage.getLocalId(), MessageState.SENT, newMessage.getSeqNo(), newMessage.getSentDate());
        EventBus.getDefault().post(new MessageSentEvent(newMessage));
    }

    public void onEventMainThread(NicknameEvent event) {
        ChatRoomViewModel viewModel = getState(ChatRoomViewModel.class);
        FriendEntry entry = viewModel.getFriend();
        if (entry != null && entry.getFriendId() != null && event.getNickname() != null
                && entry.getFriendId().equals(event.getNickname())) {
            entry = FriendDatabase.getInstance(this).getFriendById(event.getNickname());
            applyFriendProfile(entry);
        }
    }

    public void onEventMainThread(ConnectionEvent event) {
        ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
        if (chatRoom != null) {
            // Stores the connected flag as the room's notification setting.
            chatRoom.setNotificationEnabled(event.getConnected());
        }
    }

    private void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // Opens tab 0 of the main screen.
        intent.putExtra("INTENT_KEY_TAB", 0);
        startActivity(intent);
    }

    /**
     * Public with a View parameter for use as a layout click handler; it does nothing until thread
     * info is loaded.
     */
    public void acceptFriendRequest(View v) {
        MessageThreadInfo messageThreadInfo = getState(ChatRoomViewModel.class).getMessageThreadInfo();
        if (messageThreadInfo != null) {
            new AcceptFriendTask().execute(new String[]{messageThreadInfo.getFriendInfo().getFriendId()});
        }
    }

    public void ignoreFriendRequest(View v) {
        MessageThreadInfo messageThreadInfo = getState(ChatRoomViewModel.class).getMessageThreadInfo();
        if (messageThreadInfo != null) {
            new IgnoreFriendTask().execute(new String[]{messageThreadInfo.getFriendInfo().getFriendId()});
        }
    }

    /**
     * Calls acceptFriend with true. On success the friend is stored as a recently added ACCEPTED
     * entry, announced through UserProfileEvent and applied, and the adapter switches to accepted
     * mode.
     */
    private class AcceptFriendTask extends ServiceAsyncTask {
        @Override
        protected Void doWork() throws Exception {
            return acceptFriend();
        }

        @Override
        protected void onResult(Exception e, Object result) {
            onAcceptFriendResult(e, (Void) result);
        }

        protected Void acceptFriend() throws AuthenticationException, IOException, FriendRejectedException, NotFriendException {
            String[] friendId = (String[]) getParams();
            FriendService friendService = ApiManager.createApiProxy(FriendService.class);
            friendService.acceptFriend(friendId[0], true);
            return null;
        }

        protected void onAcceptFriendResult(Exception e, Void param) {
            if (e != null) {
                if (e instanceof FriendRejectedException) {
                    EventBus.getDefault().post(new StatusEvent(R
                            .string.friendrejected));
                } else if (e instanceof NotFriendException) {

                }
            } else {
                updateUsernameLayout(false);

                if (binding != null) {
                    binding.requestFriendView.setVisibility(View.GONE);
                }

                MessageThreadInfo messageThreadInfo = getState(ChatRoomViewModel.class).getMessageThreadInfo();
                if (messageThreadInfo != null) {
                    FriendInfo friendInfo = messageThreadInfo.getFriendInfo();

                    FriendEntry friendEntry = new FriendEntry(friendInfo)
                            .toBuilder()
                            .setRecentlyAdded(true)
                            .setState("ACCEPTED")
                            .build();

                    FriendDatabase.getInstance(MessageRoomActivity.this)
                            .addFriend(friendEntry);
                    EventBus.getDefault().post(new UserProfileEvent(null, friendEntry));
                    applyFriendProfile(friendEntry);

                    messageAdapter.setAccepted(true);
                    messageAdapter.refresh();
                }
            }
        }
    }

    private void scrollToBottomNow() {
        // Scrolls at once, for callers that run after the adapter has already changed.
        binding.chatListView.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void scrollToBottom() {
        if (binding != null) {
            // Posted so the scroll runs after pending adapter updates and targets the last index
            // at that time.
            binding.chatListView.post(
                    () -> binding.chatListView.scrollToPosition(messageAdapter.getItemCount() - 1)
            );
        }
    }

    public void makeVideoCall(View v) {
        // AlwaysFinishChecker.check gates the call; the call screen gets the thread id and
        // isShowActivity true.
        if (AlwaysFinishChecker.check(this)) {
            ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
            if (chatRoom != null && chatRoom.getMessageThreadId() != null) {
                Intent intent = new Intent(this, DummyActivity.class);
                intent.putExtra("isShowActivity", true);
                intent.putExtra("messageThreadId", chatRoom.getMessageThreadId());
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the attach panel. The input is re-anchored after the attach holder, the attach, video
     * and send buttons are hidden, and holder and input slide in from −84 dp over 300 ms; at
     * density 2.0 both start at −168 px.
     */
    public void onClickInputAttachButton(View view) {
        /* Toggle views */
        // input inputMessage
        RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams) binding.inputMessage.getLayoutParams();
        inputParams.addRule(RelativeLayout.END_OF, binding.attachActionViewHolder.getId());
        inputParams.addRule(RelativeLayout.START_OF, 0);
        inputParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        // input button
        binding.inputAttachButton.setVisibility(View.GONE);
        binding.attachActionViewHolder.setVisibility(View.VISIBLE);

        // make video call button
        binding.activateVideoCallButton.setVisibility(View.GONE);

        // send message button
        binding.sendMessageButton.setVisibility(View.GONE);

        /* Make animation */
        final float moveDistance = -84.0F * this.getResources().getDisplayMetrics().density;

        binding.attachActionViewHolder.setTranslationX(moveDistance);
        binding.inputMessage.setTranslationX(moveDistance);
        android.support.v4.view.animation.FastOutSlowInInterpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
        binding.attachActionViewHolder.animate().translationX(0).setDuration(300).setInterpolator(interpolator);
        // setListener(null) clears any end listener that closeAttachPanel left on this animator,
        // so its layout reset does not run at the end of this opening slide.
        binding.inputMessage.animate().translationX(0).setDuration(300).setInterpolator(interpolator).setListener(null);

        /* Update status fields */
        attachMode = true;
        attachPanelShown = true;
    }

    public void onClickActivateVideoCallButton(View view) {
        FriendEntry peer = getState(ChatRoomViewModel.class).getFriend();
        // Only accepted friends can open the video-call panel, and the flag flips only when the
        // 500 ms fade-in ends.
        if (peer != null && "ACCEPTED".equals(peer.getState())) {
            binding.inputWrapperNormal.setVisibility(View.GONE);
            binding.inputWrapperVideoCall.setAlpha(0);
            binding.inputWrapperVideoCall.setVisibility(View.VISIBLE);
            binding.inputWrapperVideoCall.animate().alpha(1).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    videoCallActive = true;
                }
            });
        } else {
            ToastUtils.showToastRes(this, R.string.videocall_peernotfriend, Toast.LENGTH_LONG);
        }
    }

    public void onClickDeactivateVideoCallButton(View view) {
        closeVideoCall();
    }

    /**
     * Resets the flag and shows the normal input at once. The video panel fades over 500 ms, then
     * is hidden with alpha restored to 1 for its next fade-in.
     */
    private void closeVideoCall() {
        if (videoCallActive) {
            binding.inputWrapperVideoCall.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    binding.inputWrapperVideoCall.setAlpha(1);
                    binding.inputWrapperVideoCall.setVisibility(View.GONE);
                }
            });
            binding.inputWrapperNormal.setVisibility(View.VISIBLE);
            binding.inputMessage.requestFocus();
            videoCallActive = false;
        }
    }

    public void onClickAttachCameraButton(View view) {
        FriendEntry fe = getState(ChatRoomViewModel.class).getFriend();
        // Sending images requires an ACCEPTED friend. Without camera and storage permission the
        // request continues in onRequestPermissionsResult.
        if (fe != null && "ACCEPTED".equals(fe.getState())) {
            final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!PermissionUtils.hasPermissions(this, permissions)) {
                PermissionUtils.requestPermissions(this, REQUESTCODE_PERMISSIONS_CAMERA, permissions);
            } else {
                try {
                    startActivityForResult(createCameraIntent(), REQUESTCODE_CAMERA);
                } catch (ActivityNotFoundException e) {
                    if (!isFinishing()) {
                        ToastUtils.showToastRes(this, R.string.error_camera_capture, Toast.LENGTH_SHORT);
                    }
                }
            }
        } else {
            ToastUtils.showToastRes(this, R.string.error_sendimage_on_nonfriend, Toast.LENGTH_LONG);
        }
    }

    private Intent createCameraIntent() {
        // Creates a tmp_<millis>.jpg file in external storage, exposes it through FileProvider,
        // and stores the URI in imageUri before the camera writes there.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String sFileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File mediaFile = new File(Environment.getExternalStorageDirectory(), sFileName);
        imageUri = FileProvider.getUriForFile(this, "com.torsano.android.provider", mediaFile);
        cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // On API 19 and below the URI permission is granted explicitly to each app that can handle
        // the intent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            UriPermissionUtils.grantUriPermissionToIntentApps(this, cameraIntent, imageUri);
        }
        return cameraIntent;
    }

    public void onClickAttachPhotoButton(View view) {
        FriendEntry fe = getState(ChatRoomViewModel.class).getFriend();
        // Uses the same friend gate as the camera, but needs storage permission only.
        if (fe != null && "ACCEPTED".equals(fe.getState())) {
            final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!PermissionUtils.hasPermissions(this, permissions)) {
                PermissionUtils.requestPermissions(this, REQUESTCODE_PERMISSIONS_GALLERY, permissions);
            } else {
                try {
                    startActivityForResult(createGalleryIntent(), REQUESTCODE_IMAGE_PICK);
                } catch (ActivityNotFoundException e) {
                    if (!isFinishing()) {
                        ToastUtils.showToastRes(this, R.string.gallery_activity_not_found, Toast.LENGTH_SHORT);
                    }
                }
            }
        } else {
            ToastUtils.showToastRes(this, R.string.error_sendimage_on_nonfriend, Toast.LENGTH_LONG);
        }
    }

    private Intent createGalleryIntent() {
        // Picks any image from external media.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    public void onClickCloseAttachButton(View view) {
        closeAttachPanel();
    }

    /**
     * Slides the holder and input out by −84 dp over 300 ms. When the slide ends, the holder is
     * hidden and the input is reset and re-anchored between the attach button and the action
     * buttons. The send or video button fades in at once according to the text, and both flags
     * clear immediately.
     */
    private void closeAttachPanel() {
        /* Make animation */
        android.support.v4.view.animation.FastOutSlowInInterpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
        final float moveDistanceX = -84.0F * getResources().getDisplayMetrics().density;
        binding.attachActionViewHolder.animate().translationX(moveDistanceX).setDuration(300).setInterpolator(interpolator);
        binding.inputMessage.animate().translationX(moveDistanceX).setDuration(300).setInterpolator(interpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // set following view's visibility after the end of animation
                binding.attachActionViewHolder.setVisibility(View.GONE);
                binding.inputAttachButton.setVisibility(View.VISIBLE);

                binding.inputMessage.setTranslationX(0);

                RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams) binding.inputMessage.getLayoutParams();
                inputParams.addRule(RelativeLayout.END_OF, binding.inputAttachButton.getId());
                inputParams.addRule(RelativeLayout.START_OF, R.id.actionButtonWrapper);
                inputParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            }
        });

        // activate video call button or send message button
        if (isNotBlank(binding.inputMessage.getText())) {
            binding.sendMessageButton.setAlpha(0);
            binding.sendMessageButton.setVisibility(View.VISIBLE);
            binding.sendMessageButton.animate().alpha(1).setDuration(300);
        } else {
            binding.activateVideoCallButton.setAlpha(0);
            binding.activateVideoCallButton.setVisibility(View.VISIBLE);
            binding.activateVideoCallButton.animate().alpha(1).setDuration(300);
        }

        // update status fields
        attachMode = false;
        attachPanelShown = false;
    }

    /**
     * Does nothing for blank input. Otherwise it adds a message with a local id, starts the send
     * task with the text, clears the box and scrolls to the end.
     */
    public void sendTextMessage(View view) {
        if (binding == null || binding.inputMessage == null || !isNotBlank(binding.inputMessage.getText())) {
            return;
        }

        ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
        if (chatRoom != null) {
            Message message = new Message(chatRoom.getMessageThreadId(), binding.inputMessage.getText().toString());

            final long msgLocalId = message.resolveLocalId(this);
            messageAdapter.addMessage(message);

            SendTextMessageTask sendTextMessageTask = new SendTextMessageTask(msgLocalId, false, chatRoom);
            // The text is read here, before the next line clears the box.
            sendTextMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{binding.inputMessage.getText().toString()});

            // Clearing fires afterTextChanged, which swaps back to the video-call button.
            binding.inputMessage.setText("");
            scrollToBottom();
            binding.inputMessage.requestFocus();
        }
    }

    /**
     * Acknowledges the read messages and resets the unread count of the thread.
     */
    private void updateReadState() {
        // Acks the deferred read first. Then, if the chat list row has unread messages and the
        // list has a last message, it acks that seqNo unless already acked, zeroes the count,
        // lowers the badge and posts MessageActionEvent.
        ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
        if (chatRoom != null) {
            boolean acked = false;
            if (pendingReadMessageId != null) {
                MessageFetcher.ackMessage(chatRoom.getMessageThreadId(), pendingReadMessageId.intValue());
                acked = true;
                pendingReadMessageId = null;
            }

            if (chatRoom.getMessageThreadId() != null) {
                ChatListDatabase db = ChatListDatabase.getInstance(this);
                ChatThreadInfo chatThreadInfo = db.getByThreadId(chatRoom.getMessageThreadId());
                if (chatThreadInfo != null && chatThreadInfo.getNewMessageCount() != 0) {
                    Message message = messageAdapter.getLastMessage();
                    if (message != null) {
                        if (!acked) {
                            MessageFetcher.ackMessage(chatRoom.getMessageThreadId(), (int) message.getSeqNo());
                        }

                        int unreadMessageCount = (int) chatThreadInfo.getNewMessageCount();

                        chatThreadInfo.setNewMessageCount(0);
                        chatThreadInfo.setLastMessageSeqNo(message.getSeqNo());
                        chatThreadInfo.setLastMessageSentByMe(message.isSentByMe());
                        chatThreadInfo.setSeqNoBase(message.getSeqNo());

                        db.update(chatThreadInfo);
                        BadgeManager.decreaseCount("PREFS_BADGE_COUNT_MESSAGES", unreadMessageCount);
                        EventBus.getDefault().post(new MessageActionEvent(chatRoom.getMessageThreadId()));
                    }
                }
            }
        }
    }

    /**
     * Returns true only while a pending request is set and the message with this local id lies
     * between the first and last visible positions.
     */
    private boolean isMessageVisible(long messageId) {
        if (binding == null) {
            return false;
        }

        int firstVisibleItemPosition = ((LinearLayoutManager) binding.chatListView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisibleItemPosition = ((LinearLayoutManager) binding.chatListView.getLayoutManager()).findLastVisibleItemPosition();

        if (ApiManager.hasPendingRequest()) {
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                Object visibleItem = messageAdapter.getItem(i);
                if (visibleItem instanceof Message) {
                    if (((Message) visibleItem).getLocalId() == messageId) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the pair of position and total count
     *
     * @param message which user wants to open
     * @return the pair of the 1-based index of the message and the total count of the image messages
     */
    private Pair<Integer, Integer> getImageIndex(Message message) {
        // Counts image messages in list order and records the 1-based number of the given one.
        // Example: with images A, B, C, opening B gives (2, 3), and a message not in the list
        // gives index 0.
        int numImageMessages = 0;
        int idx = 0;
        for (Message msg : messageAdapter.getAllMessages()) {
            if (msg.getType() == Message.MessageType.MEDIA_IMAGE) {
                ++numImageMessages;
                if (msg.getLocalId() == message.getLocalId()) {
                    idx = numImageMessages; // idx is index number not position.
                }
            }
        }
        return new Pair<>(idx, numImageMessages);
    }

    /**
     * Passes the local id, friend id and image position to the viewer; a returned MESSAGE_ID is
     * resent in onActivityResult.
     */
    void openImageFullScreen(Message message) {
        ChatRoomInfo chatRoom = getState(ChatRoomViewModel.class).getRoom();
        if (chatRoom != null) {
            Intent intent = new Intent(this, ImageFullScreenActivity.class);
            Pair<Integer, Integer> pos = getImageIndex(message);
            ImageFullScreenInfo info = new ImageFullScreenInfo(message.getLocalId(), chatRoom.getFriendId(), pos.first, pos.second);
            intent.putExtra("KEY_IMAGEFULLSCREEN_INFO", info);
            startActivityForResult(intent, REQUESTCODE_IMAGE_FULLSCREEN);
        }
    }

    /**
     * Any language change closes the room.
     */
    public void onEventMainThread(LanguageEvent event) {
        finish();
    }
}
