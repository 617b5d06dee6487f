/*
 * Shows another user's profile in a popup screen and offers actions on it: message, video call,
 * share, favorite, report, delete and block or leave. The per-screen state lives in the
 * serializable ProfilePopupContext, which callers build from one of four source records and pass
 * in the launch intent. onCreate restores that context, binds it to the layout and sets the button
 * margins, and when a user id is known it refreshes the profile from the server and stores it in
 * the friend database. EventBus events posted elsewhere update the context or close the screen, so
 * the registration in onCreate is paired with unregistration in onDestroy.
 */
package com.torsano.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dramezo.api.dto.AttractedUserInfo;
import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.MatchReportRequest;
import com.dramezo.api.dto.MessageThreadInfo;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.service.FriendService;
import com.dramezo.api.service.MessagingService;
import com.dramezo.api.service.UserProfileObservables;
import com.torsano.ApiManager;
import com.torsano.DummyActivity;
import com.torsano.ReportUserTask;
import com.torsano.ServiceAsyncTask;
import com.torsano.android.R;
import com.torsano.databinding.ProfilePopupBinding;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.AzarSerializable;
import com.torsano.base.LifecycleActivity;
import com.torsano.base.dialog.Dialogs;
import com.torsano.base.rx.RxTransformers;
import com.torsano.common.ApiRequests;
import com.torsano.common.UserProfile2;
import com.torsano.event.ChatRoomClosedEvent;
import com.torsano.event.ChatRoomEvent;
import com.torsano.event.FavoriteToggleEvent;
import com.torsano.event.FinishEvent;
import com.torsano.event.NameEvent;
import com.torsano.event.NoticeEvent;
import com.torsano.event.ProfileLoadedEvent;
import com.torsano.event.ReportEvent;
import com.torsano.model.ChatRoomInfo;
import com.torsano.model.FriendEntry;
import com.torsano.model.HistoryInfo;
import com.torsano.model.ProfileInfo;
import com.torsano.model.UserProfileInfo;
import com.torsano.repository.HistoryRepository;
import com.torsano.ui.Gender;
import com.torsano.ui.history.HistoryFragment;
import com.torsano.ui.message.MessageRoomActivity;
import com.torsano.util.AlwaysFinishChecker;
import com.torsano.util.CloseMessageThreadTask;
import com.torsano.util.DecorationHelper;
import com.torsano.util.DimensionUtils;
import com.torsano.util.FriendActions;
import com.torsano.util.Logger;
import com.torsano.util.Navigator;
import com.torsano.util.ToastUtils;
import com.torsano.util.database.ChatListDatabase;
import com.torsano.util.database.FriendDatabase;
import com.torsano.util.database.HistoryDatabase;
import com.torsano.login.LoginManager2;
import com.torsano.widget.AppDialog;
import com.torsano.widget.FriendBlockDialogs;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProfilePopupActivity extends LifecycleActivity {
    private static final String popupLogTag = ProfilePopupActivity.class.getSimpleName();

    private ProfilePopupBinding binding;
    private ProfilePopupContext profileContext;
    private boolean requestInProgress = false;

    /**
     * Picks the analytics screen name. A history referrer logs the blurred or normal screen
     * depending on the expanded state. Otherwise official accounts come first, then profiles with
     * no large image split by gender, then the plain friend screen. Any gender other than the MALE
     * option value, null included, logs the female variant, so a non-official user with a null
     * largeImageUrl and gender null logs PROFILE_NONE_FEMALE.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (profileContext.referrer == Referrer.HISTORY) {
            if (binding.isExpanded()) {
                Analytics.logScreen(ScreenName.OTHER_PROFILE_BLUR);
            } else {
                Analytics.logScreen(ScreenName.OTHER_PROFILE);
            }
        } else {
            if (profileContext.getOfficial()) {
                Analytics.logScreen(ScreenName.FRIEND_PROFILE_SURF);
            } else if (profileContext.largeImageUrl == null) {
                if (Gender.MALE.getOptionValue().equals(profileContext.gender)) {
                    Analytics.logScreen(ScreenName.PROFILE_NONE_MALE);
                } else {
                    Analytics.logScreen(ScreenName.PROFILE_NONE_FEMALE);
                }
            } else {
                Analytics.logScreen(ScreenName.FRIEND_PROFILE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(popupLogTag, "onCreate " + savedInstanceState);
        super.onCreate(savedInstanceState);

        // A fresh launch reads the context from the intent and a recreation reads the saved copy.
        // The saved copy matters because the context is changed while the screen is open (chat
        // room id, user id, friend state, images), and re-reading the intent would lose those
        // changes.
        if (savedInstanceState == null) {
            profileContext = (ProfilePopupContext)getIntent().getSerializableExtra("KEY_PROFILE_POPUP_CONTEXT");
        } else {
            profileContext = (ProfilePopupContext) savedInstanceState.getSerializable("KEY_PROFILE_POPUP_CONTEXT");
        }

        // Must run before updateExpanded and updateButtonLayout, because both read the binding
        // that setupViews creates.
        setupViews(profileContext);

        updateExpanded();

        updateButtonLayout();

        EventBus.getDefault().register(this);

        // The server refresh needs a user id, so contexts built without one show only what the
        // caller supplied.
        if (profileContext.userId != null) {
            loadFriendInfoFromServer();
        }

        // Sent on every open, even when userId is null. Success and error are both ignored, and
        // takeUntil drops the call if the activity is destroyed first.
        UserProfileObservables.sendNotificationForProfileViewed(profileContext.userId)
                .compose(RxTransformers.CompletableTransformers.takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY)))
                .subscribe(() -> {
                }, error -> {
                });
    }

    /**
     * Inflates the layout, wires each button to its handler and hands the context to data binding;
     * executePendingBindings applies the values at once instead of on the next frame.
     */
    private void setupViews(ProfilePopupContext social) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_popup);
        // Only reacts in the expanded state, which updateExpanded sets when the viewer has no
        // profile image, and then opens the viewer's own profile editor.
        binding.profileImage.setOnClickListener(view -> {
            if (binding != null && binding.isExpanded()) {
                startActivity(new Intent(this, UserProfileEditActivity.class));
            }
        });

        // Every checked change starts a favorite task with the new state, including changes made
        // by toggle() in the FavoriteToggleEvent handler.
        binding.favoriteButton.setOnCheckedChangeListener((view, checked) -> new FriendActions.FriendFavoriteTask(social.userId, checked).execute());
        binding.secondaryButton.setOnClickListener(this::openMessageRoom);
        binding.leftButton.setOnClickListener(this::share);
        binding.rightButton.setOnClickListener(this::startVideoCall);
        binding.actionButton.setOnClickListener(v -> finish());

        // The close button opens the options menu (openFriendSetting); the action button is the
        // one that finishes the screen.
        binding.closeButton.setOnClickListener(this::openFriendSetting);

        final DecorationHelper decor = new DecorationHelper(binding.getRoot());
        decor.applyStatusBar(DecorationHelper.StatusBar.TRANSLUCENT);
        decor.addBinding(binding);
        binding.setDecoration(decor);

        binding.setProfileContext(social);
        binding.executePendingBindings();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Saves the current, possibly changed context under the same key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("KEY_PROFILE_POPUP_CONTEXT", profileContext);

        super.onSaveInstanceState(outState);
    }

    /**
     * Recomputed after setup and whenever the profile is refreshed, because the peer's image URL
     * and the viewer's own profile can change. Example: a non-friend with a large image, viewed by
     * a user whose profile is null or has no image, gives expanded = true; a friend always gives
     * false. The method does nothing before setupViews has created the binding.
     */
    public void updateExpanded() {
        if(binding != null) {
            boolean aniHalfShow = false;

            // Non-friends with a profile image are shown half-hidden while the user has no profile image.
            if(!profileContext.friend && profileContext.getProfileImageUrl() != null) {
                UserProfileInfo userProfile = LoginManager2.getUserProfileInfo2();
                if(userProfile == null || !userProfile.hasProfileImage()) {
                    aniHalfShow = true;
                }
            }
            binding.setExpanded(aniHalfShow);
        }
    }

    /**
     * Checked in priority order: any history entry gets report/delete, then friends get the shared
     * friend options, then non-friends from a message room get block-and-exit. A non-friend opened
     * from the friend list or a notification gets no menu.
     */
    public void openFriendSetting(View view) {
        if(profileContext.referrer == Referrer.HISTORY) {
            showHistoryOptionsDialog();
        } else if (profileContext.friend) {
            FriendBlockDialogs.showFriendOptions(this, profileContext.userId, profileContext.name);
        } else if(profileContext.referrer == Referrer.MESSAGE_ROOM) {
            showBlockOrExitDialog();
        }
    }

    /**
     * Resolves a chat room before opening it. A missing room id is looked up in the friend
     * database by user id. A history entry that still has no room but has a match id is handed to
     * HistoryFragment.openChatRoom, and the method returns if the record exists. A known room with
     * no user id recovers the user id from the thread.
     */
    public void openMessageRoom(View view) {
        if(profileContext.chatRoomId == null) {
            profileContext.chatRoomId = FriendDatabase.getInstance(this).getMessageThreadId(profileContext.userId);
        }

        if(profileContext.referrer == Referrer.HISTORY && TextUtils.isEmpty(profileContext.chatRoomId) && !TextUtils.isEmpty(profileContext.matchId)) {
            HistoryInfo historyInfo = HistoryDatabase.getInstance(getApplicationContext()).findByMatchId(profileContext.matchId);
            if(historyInfo != null) {
                HistoryFragment.openChatRoom(historyInfo, this);
                return;
            }
        }

        if(!TextUtils.isEmpty(profileContext.chatRoomId) && TextUtils.isEmpty(profileContext.userId)) {
            FriendEntry friend = FriendDatabase.getInstance(this).getFriendByThreadId(profileContext.chatRoomId);
            if(friend != null) {
                profileContext.userId = friend.getFriendId();
            }
        }

        Intent msgIntent = new Intent(this, MessageRoomActivity.class);
        // The translation flag is looked up by chat room id, which may still be null at this
        // point.
        boolean useTranslateAny = ChatListDatabase.getInstance(getApplicationContext()).canSkipTranslation(profileContext.chatRoomId);

        // A new room is requested only when neither a room id nor a user id could be resolved.
        boolean createNew = profileContext.chatRoomId == null && profileContext.userId == null;
        ChatRoomInfo chatRoomInfo = new ChatRoomInfo(profileContext.chatRoomId, profileContext.userId, profileContext.attractionId,
                new ProfileInfo(profileContext.name, profileContext.location, profileContext.gender, profileContext.smallImageUrl),
                null, false, false, createNew, -1L, useTranslateAny);
        msgIntent.putExtra("KEY_CHATROOM_INFO", chatRoomInfo);
        startActivity(msgIntent);
    }

    /**
     * Needs a friend with a user id and no request in flight. A friend state of REQUESTED_BY_USER
     * counts as friend but is not ACCEPTED, so it only shows the not-friend toast. The call
     * proceeds only when AlwaysFinishChecker returns true. A known room starts DummyActivity at
     * once; otherwise a thread is created first. requestInProgress blocks repeat taps until the
     * task's handleResult clears it.
     */
    public void startVideoCall(View view) {
        if (profileContext.friend && !TextUtils.isEmpty(profileContext.userId) && !requestInProgress) {
            if(!"ACCEPTED".equals(profileContext.friendState)) {
                ToastUtils.showToastRes(this, R.string.videocall_peernotfriend, Toast.LENGTH_LONG);
                return;
            }
            if (AlwaysFinishChecker.shouldShowAlwaysFinishDialog(this)) {
                requestInProgress = true;
                if (profileContext.chatRoomId != null) {
                    Intent it = new Intent(this, DummyActivity.class);
                    it.putExtra("isShowActivity", true);
                    it.putExtra("messageThreadId", profileContext.chatRoomId);

                    startActivity(it);
                    requestInProgress = false;
                } else {
                    new CreateMessageThreadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Void[0]);
                }
            }
        }
    }

    public void share(View view) {
        Navigator.shareApp(this);
    }

    /**
     * Offers one combined block-and-exit entry; index 0 leads to the close-room confirmation.
     * Dismissal and errors are ignored, and the subscription ends on destroy.
     */
    private void showBlockOrExitDialog() {
        List<String> list = Collections.singletonList(getString(R.string.friendlist_dialog_block) + " & " + getString(R.string.exit));

        Dialogs.showSelection(this, profileContext.name, list)
                .compose(RxTransformers.SingleTransformers.takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY)))
                .subscribe(choice -> {
                    switch(choice.getIndex()) {
                        case 0:
                            showCloseRoomDialog();
                            break;
                    }
                }, e -> {});
    }

    /**
     * The indexes follow the list order: 0 is report and 1 is delete.
     */
    private void showHistoryOptionsDialog() {
        List<String> list = Arrays.asList(getString(R.string.report_short), getString(R.string.delete));

        Dialogs.showSelection(this, profileContext.name, list)
                .compose(RxTransformers.SingleTransformers.takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY)))
                .subscribe(choice -> {
                    switch(choice.getIndex()) {
                        case 0:
                            reportMatch();
                            break;
                        case 1:
                            deleteHistory();
                            break;
                    }
                }, e -> {});
    }

    /**
     * After confirmation, sends a report for the match id with fixed reason codes. It removes the
     * local history item right away without waiting for the report task's result, then shows the
     * completion toast and closes.
     */
    private void reportMatch() {
        Dialogs.showAlert(this, getString(R.string.report), getString(R.string.assure_user_report),
                getString(R.string.report_short), getString(R.string.cancel))
                .compose(RxTransformers.CompletableTransformers.takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY)))
                .subscribe(() -> {
                    MatchReportRequest reportRequest = new MatchReportRequest(profileContext.matchId, null,
                            "VERBAL_ABUSE", "TIME_MACHINE");
                    new ReportUserTask().execute(reportRequest);
                    HistoryRepository.removeHistoryItemById(profileContext.historyKey);

                    ToastUtils.showToastRes(ProfilePopupActivity.this, R.string.report_complete, Toast.LENGTH_LONG);
                    finish();
                }, e -> {});
    }

    /**
     * Asks for confirmation, then removes the history item by its key and closes; nothing is sent
     * to the server here.
     */
    private void deleteHistory() {
        Dialogs.showAlert(this, null, getString(R.string.history_delete_warning), getString(R.string.ok), getString(R.string.cancel))
                .compose(RxTransformers.CompletableTransformers.takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY)))
                .subscribe(() -> {
                    HistoryRepository.removeHistoryItemById(profileContext.historyKey);
                    finish();
                }, e -> {});
    }

    /**
     * Only acts for non-friends. On OK it starts closing the thread in the background, posts a
     * ChatRoomEvent with the room id so other subscribers can react, and closes this screen
     * without waiting for the close result.
     */
    private void showCloseRoomDialog() {
        if(!profileContext.friend) {
            AppDialog.Builder builder = new AppDialog.Builder(this);
            builder.setMessage(R.string.closeroom_confirm)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                        new CloseMessageThreadTask(ProfilePopupActivity.this, profileContext.chatRoomId)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        EventBus.getDefault().post(new ChatRoomEvent(profileContext.chatRoomId));
                        finish();
                    })
                    .setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.cancel());

            builder.create().show();
        }
    }

    /**
     * Sets the gaps between the visible buttons for each profile kind. Margins are 0 or 1 dp. For
     * example, a friend opened from the friend list gets a 1 dp right margin on the message button
     * and a 1 dp left margin on the call button.
     */
    private void updateButtonLayout() {
        if(profileContext.official) {
            if(profileContext.referrer == Referrer.MESSAGE_ROOM) {
                setButtonMargins(binding.leftButton, 0, 0);
            } else { //my-friends-surf :
                setButtonMargins(binding.secondaryButton, 0, 1);
                setButtonMargins(binding.leftButton, 1, 0);
            }
        } else if (profileContext.friend) {
            if (profileContext.referrer == Referrer.MESSAGE_ROOM || profileContext.referrer == Referrer.HISTORY) { //friend-in-chatroom, friend-in-history :
                setButtonMargins(binding.secondaryButton, 0, 0);
                setButtonMargins(binding.leftButton, 0, 0);
            } else { //my-friends-friend :
                setButtonMargins(binding.secondaryButton, 0, 1);
                setButtonMargins(binding.rightButton, 1, 0);
            }
        } else {
            setButtonMargins(binding.secondaryButton, 0, 0);  //friend-not-friend :
        }
    }

    /**
     * The cast requires the view to sit directly in a ConstraintLayout; any other parent would
     * throw ClassCastException. Values are in dp and converted to pixels.
     */
    private void setButtonMargins(View view, int left, int right) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = DimensionUtils.dpToPxInt(left);
        layoutParams.rightMargin = DimensionUtils.dpToPxInt(right);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Creates a message thread for a video call when none is known. doWork's return value or
     * exception is passed to onResult, which casts it back to MessageThreadInfo.
     */
    private class CreateMessageThreadTask extends ServiceAsyncTask {

        @Override
        protected void onResult(Exception exception, Object obj) {
            handleResult(exception, (MessageThreadInfo) obj);
        }

        @Override
        protected Object doWork() throws Exception {
            return createMessageThread();
        }

        protected MessageThreadInfo createMessageThread()  throws AuthenticationException,
                IOException {
            Logger.logVerbose(popupLogTag, "RequestFriendTask doInBackground()");

            MessagingService proxy = ApiManager.createApiProxy(MessagingService.class);
            // Returns null without calling the server when no proxy is available or the user id is
            // null; handleResult treats a null result as nothing to do.
            return proxy != null && profileContext.userId != null
                    ? proxy.createMessageThread(profileContext.userId)
                    : null;
        }

        /**
         * On success, stores the new thread id for the user in the friend database. DummyActivity
         * is started only while the activity is at least resumed, so a result that arrives after
         * the user left is stored but not shown. The flag is cleared on every outcome so the call
         * button works again.
         */
        protected void handleResult(final Exception ex, final MessageThreadInfo result) {
            if(ex != null) {
                Logger.logWarningException(popupLogTag, ex);
            } else if (result != null) {
                final String threadId = result.getMessageThreadId();
                FriendDatabase.getInstance(getApplicationContext()).updateMessageThreadId(profileContext.userId, threadId);
                if(ActivityLifecycle.RESUME.intersects(getCurrentState())) {
                    Intent it = new Intent(ProfilePopupActivity.this, DummyActivity.class);
                    it.putExtra("isShowActivity", true);
                    it.putExtra("messageThreadId", threadId);

                    startActivity(it);
                }
            }
            requestInProgress = false;
        }
    }

    /**
     * The block fetches the friend info, wraps it in a FriendEntry and writes it to the friend
     * database before returning it. The subscriber copies the fields into the context, recomputes
     * the expanded state and posts NameEvent and ProfileLoadedEvent. Because this activity is
     * registered too, it also receives its own NameEvent. Errors are only printed.
     */
    private void loadFriendInfoFromServer() {
        ApiRequests.observableOnIo(() -> {
            Logger.logDebug(popupLogTag, "loadFriendInfoFromServer");
            FriendService friendService = ApiManager.createApiProxy(FriendService.class);
            FriendInfo info = friendService.getFriendInfo(profileContext.userId);
            FriendEntry entry = new FriendEntry(info);
            FriendDatabase.getInstance(this).updateFriend(entry);

            return entry;
        }).subscribe(entry -> {
            if(entry != null) {
                applyFriendProfile(entry);
                updateExpanded();

                EventBus.getDefault().post(new NameEvent(entry.getFriendId()));
                EventBus.getDefault().post(new ProfileLoadedEvent(entry));
            }
        }, Throwable::printStackTrace);
    }

    /**
     * Copies only the image URLs, name and location; friend state, visibilities and favorite are
     * left as they were at construction.
     */
    private void applyFriendProfile(FriendEntry entry) {
        profileContext.smallImageUrl = entry.getThumbnailUrl();
        profileContext.largeImageUrl = entry.getProfileImageUrl();
        profileContext.name = entry.getSimpleName();
        profileContext.location = entry.getLocation();
    }

    /**
     * Closes on any FinishEvent, with no id check.
     */
    public void onEventMainThread(FinishEvent event) {
        finish();
    }

    /**
     * Matches when the event's getDisplayName() equals this profile's user id, then reloads that
     * entry from the friend database and applies it.
     */
    public void onEventMainThread(NameEvent event) {
        if(!TextUtils.isEmpty(profileContext.userId) && profileContext.userId.equals(event.getDisplayName())) {
            FriendEntry entry = FriendDatabase.getInstance(getApplicationContext()).getFriendById(event.getDisplayName());
            if(entry != null) {
                applyFriendProfile(entry);
                updateExpanded();
            }
        }
    }

    /**
     * Closes only when the closed room id equals this profile's user id and the close succeeded.
     */
    public void onEventMainThread(ChatRoomClosedEvent event) {
        if(event.getRoomId().equals(profileContext.userId) && event.isSuccess()) {
            finish();
        }
    }

    /**
     * Closes when the report event's getReason() equals this profile's user id.
     */
    public void onEventMainThread(ReportEvent event) {
        if(event.getReason().equals(profileContext.userId)) {
            finish();
        }
    }

    /**
     * Marks the profile as an accepted friend and turns on the official or the friend section. The
     * official flag keeps the value set at construction, so a profile built without a profile type
     * shows the friend section.
     */
    public void onEventMainThread(NoticeEvent event) {
        if(profileContext.userId != null && profileContext.userId.equals(event.getNoticeText())) {
            profileContext.friendState = "ACCEPTED";
            profileContext.friend = true;
            if (profileContext.official) {
                profileContext.showOfficial();
            } else {
                profileContext.showFriend();
            }
        }
    }

    /**
     * toggle() also fires the checked-change listener from setupViews, so this starts a favorite
     * task with the new state.
     */
    public void onEventMainThread(FavoriteToggleEvent event) {
        binding.favoriteButton.toggle();
    }

    /**
     * Uses the same extra key that onCreate reads, so callers should build the intent here.
     */
    public static Intent createIntent(Context packageContext, ProfilePopupContext context) {
        Intent intent = new Intent(packageContext, ProfilePopupActivity.class);
        intent.putExtra("KEY_PROFILE_POPUP_CONTEXT", context);
        return intent;
    }

    /**
     * Holds everything the popup shows as plain fields plus View visibility values that data
     * binding reads through the getters. The outer activity reads and writes the fields directly.
     * It is serializable so it can travel in the intent and in saved state. Each public
     * constructor maps a different source record, then sets the friend state, the profile type and
     * which sections are shown.
     */
    public static class ProfilePopupContext implements AzarSerializable, UserProfile2 {
        private static final long serialVersionUID = -2680849387085543000L;

        private String userId;
        private String name;
        private Location location;
        private String gender;
        private String smallImageUrl;
        private String largeImageUrl;
        private int age;
        private long goodCount = 0;

        // history
        private String matchId = null;
        /**
         * Key passed to HistoryRepository.removeHistoryItemById by the report and delete actions.
         */
        private int historyKey;

        // message-room
        private String chatRoomId = null;

        // interests
        private String attractionId = null;

        /**
         * Every visibility starts as GONE. The show methods and setBlurred only ever set VISIBLE,
         * so a section never hides again once shown.
         */
        private boolean blurred = false;
        private int messageVisibility = View.GONE;
        private int historyVisibility = View.GONE;
        private int friendVisibility = View.GONE;
        private int officialVisibility = View.GONE;
        private int deleteVisibility = View.GONE;

        /**
         * Set by setFriendState, by the history and attracted-user constructors, or by the
         * NoticeEvent handler; official is set only by applyProfileType.
         */
        private boolean friend = false;
        private boolean official = false;

        private String friendState;

        private Referrer referrer;

        /**
         * Copies the shared profile fields; the public constructors add the source-specific state.
         */
        private ProfilePopupContext(String userId, String name, Location location, String gender, String smallImageUrl, String largeImageUrl, int age, long goodCount) {
            this.userId = userId;
            this.name = name;
            this.location = location;
            this.gender = gender;
            this.smallImageUrl = smallImageUrl;
            this.largeImageUrl = largeImageUrl;
            this.age = age;
            this.goodCount = goodCount;
        }

        /**
         * A null age or good count becomes 0. The profile type and favorite flag are applied only
         * when the state makes this a friend.
         */
        public ProfilePopupContext(FriendInfo friend, Referrer referrer) {
            this(friend.getFriendId(), friend.getSimpleName(), friend.getLocation(), friend.getGender(),
                    friend.getSmallProfileImageUrl(), friend.getLargeProfileImageUrl(),
                    (friend.getAge() != null ? friend.getAge() : 0), (friend.getGoodCount() != null ? friend.getGoodCount() : 0));

            this.referrer = referrer;

            setFriendState(friend.getState());

            if(this.friend) {
                applyProfileType(friend.getFriendType(), Boolean.TRUE.equals(friend.getFavorite()));
            }
        }

        /**
         * Also shows the delete section, and shows the history section unless the profile was
         * opened from a message room.
         */
        public ProfilePopupContext(com.torsano.model.FriendEntry friend, Referrer referrer) {
            this(friend.getFriendId(), friend.getSimpleName(), friend.getLocation(), friend.getGender(),
                   friend.getThumbnailUrl(), friend.getProfileImageUrl(), friend.getAge(), friend.getGoodCount());
            this.referrer = referrer;

            setFriendState(friend.getState());
            if(this.friend) {
                applyProfileType(friend.getFriendType(), friend.isFavorite());
            }

            showDelete();
            if(referrer != Referrer.MESSAGE_ROOM) {
                showHistory();
            }
        }

        /**
         * The base call and the assignments below map the history record's getters to the context
         * fields exactly as written. With no message thread id, friend is set to !isSentByMe();
         * otherwise the thread id is passed to setFriendState. The history and delete sections are
         * always shown.
         */
        public ProfilePopupContext(HistoryInfo history, Referrer referrer) {
            this(history.getLastMessage(), history.getSimpleName(), history.getLocation(), history.getGender(),
                    history.getPictureUrl(), history.getPeerNickname(),
                    history.getAge(), history.getLastMessageSeqNo());
            this.referrer = referrer;

            String msgThreadId = history.getMessageThreadId();
            if(msgThreadId == null) {
                this.friend = !history.isSentByMe();
            } else {
                setFriendState(msgThreadId);
            }

            showHistory();
            showDelete();

            chatRoomId = history.getFriendId();
            matchId = history.getUsername();
            historyKey = history.getUserNo();
        }

        /**
         * Keeps the attraction id for opening a chat. A null state means not a friend; the delete
         * section is shown only when a friend id exists.
         */
        public ProfilePopupContext(AttractedUserInfo friend, Referrer referrer) {
            this(friend.getFriendId(), friend.getSimpleName(), friend.getLocation(), friend.getGender(),
                    friend.getSmallProfileImageUrl(), friend.getLargeProfileImageUrl(),
                    friend.getAge(), friend.getGoodCount());
            this.referrer = referrer;

            attractionId = friend.getAttractionId();

            String state = friend.getState();
            if(state == null) {
                this.friend = false;
            } else {
                setFriendState(state);
            }


            showHistory();

            if(friend.getFriendId() != null) {
                showDelete();
            }
        }


        /**
         * Stores the raw state and derives the friend flag. REQUESTED_BY_USER and ACCEPTED give
         * true; any other value, null included, gives false.
         */
        private void setFriendState(String state) {
            friendState = state;
            friend = "REQUESTED_BY_USER".equals(state) ||
                "ACCEPTED".equals(state);
        }

        /**
         * OFFICIAL shows the official section. Any other type shows the friend section and passes
         * the favorite flag to setBlurred.
         */
        private void applyProfileType(String friendType, boolean favorite) {
            official = "OFFICIAL".equals(friendType);
            if(official) {
                showOfficial();
            } else {
                showFriend();
                setBlurred(favorite);
            }
        }

        /**
         * Does nothing when the user id is empty. Otherwise it shows the message section and
         * stores the flag.
         */
        void setBlurred(boolean blurred) {
            if(!TextUtils.isEmpty(userId)) {
                messageVisibility = View.VISIBLE;
                this.blurred = blurred;
            }
        }

        void showHistory() {
            historyVisibility = View.VISIBLE;
        }

        void showFriend() {
            friendVisibility = View.VISIBLE;
        }

        void showOfficial() {
            officialVisibility = View.VISIBLE;
        }

        void showDelete() {
            deleteVisibility = View.VISIBLE;
        }

        /**
         * The two image getters satisfy UserProfile2; the small URL is the thumbnail and the large
         * URL the full image, and updateExpanded checks the large one.
         */
        @Override
        public String getThumbnailUrl() {
            return smallImageUrl;
        }

        @Override
        public String getProfileImageUrl() {
            return largeImageUrl;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getGender() {
            return gender;
        }

        public int getAge() {
            return age;
        }

        public long getGoodCount() {
            return goodCount;
        }

        public Location getLocation() {
            return location;
        }

        public boolean getBlurred() {
            return blurred;
        }

        public int getHistoryVisibility() {
            return historyVisibility;
        }

        public int getFriendVisibility() {
            return friendVisibility;
        }

        public int getOfficialVisibility() {
            return officialVisibility;
        }

        public int getMessageVisibility() {
            return messageVisibility;
        }

        public int getDeleteVisibility() {
            return deleteVisibility;
        }

        public boolean getOfficial() {
            return official;
        }
    }

    /**
     * Only MESSAGE_ROOM and HISTORY change behavior here; FRIEND_LIST and NOTIFICATION take the
     * default branches.
     */
    public enum Referrer { FRIEND_LIST, MESSAGE_ROOM, HISTORY, NOTIFICATION }
}
