/*
 * Settings screen that loads its rows from local preferences, ApiManager and the server, and wires
 * each row's click handler. onCreate binds the views, restores the notification flag, attaches
 * listeners, registers on the EventBus and streams gem-button text until DESTROY. The notification
 * flag lives in the PREFS_SETTING preferences, and peer face recognition is read and written
 * through ApiManager. The Facebook auto-add flag goes through the server: FacebookFriendsLoader
 * fetches it into ApiManager, FacebookFriendsSaver sends changes, and
 * FacebookFriendsSettingChangedEvent refreshes the checkbox. The EventBus registration made in
 * onCreate is undone in onDestroy.
 */
package com.torsano;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dramezo.api.dto.ServerSideUserSettings;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.service.UserSettingsService;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.LifecycleActivity;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.bit.BitConverter;
import com.torsano.common.GemButtonTextProvider;
import com.torsano.event.FacebookFriendsSettingChangedEvent;
import com.torsano.event.MuteEvent;
import com.torsano.login.LoginManager2;
import com.torsano.model.UserProfileInfo;
import com.torsano.repository.HistoryRepository;
import com.torsano.util.Logger;
import com.torsano.util.Navigator;
import com.torsano.util.ToastUtils;
import com.torsano.widget.AppDialog;

import de.greenrobot.event.EventBus;

public class MoreActivity extends LifecycleActivity {
    private static final String TAG = MoreActivity.class.getSimpleName();

    /**
     * Int form of the notification toggle, converted through BitConverter; it is written under
     * GCM_ON and passed to updateNotificationUi, which treats 1 as enabled.
     */
    int gcmOn;

    private TextView myGemsText;
    private View myGemsBuyButton;
    private View notificationRow;
    private CheckBox notificationCheckBox;
    private View peerFaceRecognitionRow;
    private CheckBox peerFaceRecognitionCheckBox;
    private View blockedFriendsButton;
    private View deleteHistoryButton;
    private View autoAddFacebookFriendRow;
    private CheckBox autoAddFacebookFriendCheckBox;
    private View inviteButton;
    private View aboutButton;
    private View helpButton;
    private View reviewsButton;
    private View logoutButton;
    private View backButton;
    private View storeButton;

    private SharedPreferences settingsPrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        // Mode 0 is Context.MODE_PRIVATE, so this preferences file is private to the app.
        settingsPrefs = getSharedPreferences("PREFS_SETTING", 0);

        // bindViews must run first because loadGcmSetting and setListeners both dereference the
        // view fields; loading before setListeners lets its initial updateNotificationUi show the
        // stored value.
        bindViews();
        loadGcmSetting();
        setListeners();

        // Needed for onEventMainThread(FacebookFriendsSettingChangedEvent) to be called; paired
        // with unregister in onDestroy.
        EventBus.getDefault().register(this);

        io.reactivex.Observable<?> destroySignal = awaitLifecycle(ActivityLifecycle.DESTROY);
        // observeOn moves setText onto the main thread, and takeUntil ends the subscription when
        // the activity is destroyed, so no text is set on a dead view.
        GemButtonTextProvider.observeGemButtonText(this)
                .observeOn(AppSchedulers.mainScheduler())
                .takeUntil(destroySignal)
                .subscribe(text -> {
                    myGemsText.setText(text);
                });
    }

    private void bindViews() {
        myGemsText = (TextView) findViewById(R.id.my_gems_text);
        myGemsBuyButton = findViewById(R.id.my_gems_buy);
        notificationRow = findViewById(R.id.notification);
        notificationCheckBox = (CheckBox) findViewById(R.id.notification_checkbox);
        peerFaceRecognitionRow = findViewById(R.id.peer_face_recognition);
        peerFaceRecognitionCheckBox = (CheckBox) findViewById(R.id.peer_face_recognition_checkbox);
        blockedFriendsButton = findViewById(R.id.blocked_friends);
        deleteHistoryButton = findViewById(R.id.delete_history);
        autoAddFacebookFriendRow = findViewById(R.id.auto_add_facebook_friend);
        autoAddFacebookFriendCheckBox = (CheckBox) findViewById(R.id.auto_add_facebook_friend_checkbox);
        inviteButton = findViewById(R.id.invite);
        aboutButton = findViewById(R.id.about);
        helpButton = findViewById(R.id.help);
        reviewsButton = findViewById(R.id.reviews);
        logoutButton = findViewById(R.id.logout);
        backButton = findViewById(R.id.back_button);
        storeButton = findViewById(R.id.store_button);
    }

    private void setListeners() {
        myGemsBuyButton.setOnClickListener(v -> {
            Navigator.openGemShop(MoreActivity.this);
        });

        notificationRow.setOnClickListener(v -> {
            // The new value is the inverse of the checkbox's current state, so each click flips
            // the stored flag.
            gcmOn = BitConverter.boolToInt(!notificationCheckBox.isChecked());
            // apply() writes in the background; loadGcmSetting reads this key on the next
            // onCreate.
            settingsPrefs.edit().putInt("GCM_ON", gcmOn).apply();
            updateNotificationUi(gcmOn, true);
        });
        // Syncs the checkbox to gcmOn without a toast; toasts appear only from the click path.
        updateNotificationUi(gcmOn, false);

        peerFaceRecognitionRow.setOnClickListener(v -> {
            // Reads the current flag, updates the checkbox and toast first, then stores the
            // negated value in ApiManager.
            boolean oldEnabled = ApiManager.isPeerFaceRecognitionEnabled();
            updatePeerFaceRecognition(!oldEnabled);
            ApiManager.setPeerFaceRecognitionEnabled(!oldEnabled);
        });
        peerFaceRecognitionCheckBox.setChecked(ApiManager.isPeerFaceRecognitionEnabled());

        backButton.setOnClickListener(v -> {
            finish();
        });

        blockedFriendsButton.setOnClickListener(v -> {
            AbnormalFriendListActivity.start(MoreActivity.this, AbnormalFriendListActivity.AbnormalType.BLOCKED);
        });

        deleteHistoryButton.setOnClickListener(v -> {
            AppDialog.Builder builder = new AppDialog.Builder(MoreActivity.this);
            builder.setTitle(R.string.delete_all_history)
                    .setMessage(R.string.delete_all_history_warning)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        HistoryRepository.syncHistory();
                    })
                    .setNegativeButton(R.string.cancel, null);
            builder.create().show();
        });

        // The Facebook auto-add row stays only when ApiManager reports the feature on and the
        // launching intent's loginType extra is exactly "FACEBOOK"; otherwise the row is hidden.
        Intent intent = this.getIntent();
        if (intent != null) {
            String loginType = intent.getStringExtra("loginType");
            if (ApiManager.isFacebookFriendsEnabled() && "FACEBOOK".equals(loginType)) {
                final View.OnClickListener onClickListener = v -> {
                    // Uses the value cached in ApiManager; null means no server value is known
                    // yet, so an error toast is shown and nothing is sent.
                    Boolean facebookFriendsDisabled = ApiManager.getServerSideUserSettings().isFacebookFriendsDisabled();
                    if(facebookFriendsDisabled == null) {
                        ToastUtils.showToastRes(getApplicationContext(), R.string.message_error_occurred, 0);
                    } else {
                        boolean canUseFacebookFriends = !facebookFriendsDisabled;
                        saveFacebookFriendSetting(canUseFacebookFriends);
                    }
                };

                // The server fetch runs on the thread pool, and click listeners are attached only
                // in the callback, so the row does nothing until a load attempt finishes.
                new FacebookFriendsLoader() {
                    @Override
                    protected void onFacebookFriendsLoaded(Exception e, Boolean facebookFriendsDisabled) {
                        // The super call caches the fetched value in ApiManager on success, so the
                        // read below sees the fresh server value.
                        super.onFacebookFriendsLoaded(e, facebookFriendsDisabled);

                        boolean disabled2 = ApiManager.getServerSideUserSettings().isFacebookFriendsDisabled();
                        setAutoAddChecked(disabled2);

                        // These steps run whether or not the load reported an exception.
                        autoAddFacebookFriendCheckBox.setEnabled(true);
                        autoAddFacebookFriendRow.setOnClickListener(onClickListener);
                        autoAddFacebookFriendCheckBox.setOnClickListener(onClickListener);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                autoAddFacebookFriendRow.setVisibility(View.GONE);
            }
        }

        inviteButton.setOnClickListener(v -> {
            startActivity(Navigator.inviteFriendsIntent(MoreActivity.this));
        });

        aboutButton.setOnClickListener(v -> {
            Navigator.openAbout(MoreActivity.this);
        });

        helpButton.setOnClickListener(v -> {
            startActivity(Navigator.chooserForEmail("help@support.example", null));
        });

        if ("playstoreNormal".equals("china")) {
            reviewsButton.setVisibility(View.GONE);
        } else {
            reviewsButton.setOnClickListener(v -> {
                // With no profile loaded, the click does nothing.
                UserProfileInfo userProfileInfo = LoginManager2.getUserProfileInfo();
                if (userProfileInfo != null) {
                    Navigator.showReviewDialog(MoreActivity.this, userProfileInfo.getSimpleName(), true, 0, 0);
                }
            });
        }

        logoutButton.setOnClickListener(v -> {
            AppDialog.Builder builder = new AppDialog.Builder(MoreActivity.this);
            builder.setMessage(R.string.confirm_sure_to_signout)
                    .setTitle(R.string.signout)
                    .setCancelable(true)
                    .setPositiveButton(R.string.signout, (dialog, which) -> {
                        EventBus.getDefault().post(new MuteEvent(false));
                        finish();
                    })
                    .setNegativeButton(R.string.cancel, null);
            builder.create().show();
        });

        storeButton.setOnClickListener(v -> {
            Navigator.openGemShop(MoreActivity.this);
        });
    }

    /**
     * Sends the flag to the server. Only on success is the value mirrored into ApiManager and a
     * toast shown; on failure the base callback logs the error and the cache stays unchanged.
     */
    private void saveFacebookFriendSetting(final boolean disabled) {
        new FacebookFriendsSaver(disabled) {
            @Override
            protected void onSettingsSaved(Exception e, Void params) {
                super.onSettingsSaved(e, params);
                if (e == null) {
                    ApiManager.setFacebookFriendsDisabled(disabled);
                    showAutoAddToast(disabled);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadGcmSetting() {
        // Defaults to 1 when the key is absent, so a fresh install starts with the value 1 stored
        // in gcmOn.
        int bit = settingsPrefs.getInt("GCM_ON", 1);
        gcmOn = BitConverter.intToBit(bit);
        updateNotificationUi(gcmOn, false);
    }

    private void setAutoAddChecked(boolean facebookFriendsDisabled) {
        // The checkbox shows the inverse of the disabled flag: disabled true leaves it unchecked.
        autoAddFacebookFriendCheckBox.setChecked(!facebookFriendsDisabled);
    }

    private void showAutoAddToast(boolean facebookFriendsDisabled) {
        if (facebookFriendsDisabled) {
            ToastUtils.showToastRes(getApplicationContext(), R.string.settings_auto_add_facebook_friend_off, 0);
        } else {
            ToastUtils.showToastRes(getApplicationContext(), R.string.settings_auto_add_facebook_friend_on, 0);
        }
    }

    /**
     * The parameter shadows the field. Only gcmOn == 1 picks the enable text; 0 or any other value
     * shows the disable text.
     */
    private void updateNotificationUi(int gcmOn, boolean showToast) {
        notificationCheckBox.setChecked(BitConverter.intToBool(gcmOn));
        if (showToast) {
            if (gcmOn == 1) {
                ToastUtils.showToastRes(this, R.string.notificationEnable, 1);
            } else {
                ToastUtils.showToastRes(this, R.string.notificationDisable, 1);
            }
        }
    }

    private void updatePeerFaceRecognition(boolean enabled) {
        peerFaceRecognitionCheckBox.setChecked(enabled);
        if (enabled) {
            ToastUtils.showToastRes(this, R.string.peer_face_recognition_enabled, 1);
        } else {
            ToastUtils.showToastRes(this, R.string.peer_face_recognition_disabled, 1);
        }
    }

    /**
     * Delivered on the main thread by EventBus; re-reads the cached server setting and updates
     * only the checkbox, with no toast.
     */
    public void onEventMainThread(FacebookFriendsSettingChangedEvent signal) {
        boolean disabled = ApiManager.getServerSideUserSettings().isFacebookFriendsDisabled();
        setAutoAddChecked(disabled);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, so returning from a sub-screen logs the screen again.
        Analytics.logScreen(ScreenName.SETTING);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public void onClickSpecial(View v) {
    }

    /**
     * doWork calls sendSettings, and onResult forwards to onSettingsSaved, a hook that subclasses
     * extend; the default only logs a non-null exception.
     */
    public static class FacebookFriendsSaver extends ServiceAsyncTask<Void, Void, Void> {
        /**
         * The constructor always overwrites this default.
         */
        private boolean facebookFriendsDisabled = true;

        public FacebookFriendsSaver(boolean facebookFriendsDisabled) {
            this.facebookFriendsDisabled = facebookFriendsDisabled;
        }

        @Override
        protected Void doWork() throws Exception {
            return sendSettings();
        }

        protected Void sendSettings() throws AuthenticationException {
            // The request body carries only this flag; an AuthenticationException or proxy failure
            // escapes through doWork.
            ServerSideUserSettings settings = new ServerSideUserSettings(facebookFriendsDisabled);
            UserSettingsService service = ApiManager.createApiProxy(UserSettingsService.class);
            service.updateServerSideUserSettings(settings);

            return null;
        }

        @Override
        protected void onResult(Exception e, Void result) {
            onSettingsSaved(e, result);
        }

        protected void onSettingsSaved(Exception e, Void empty) {
            if (e == null) {
                // DO NOTHING
            } else {
                Logger.logErrorException(TAG, e);
            }
        }
    }

    /**
     * doWork fetches the server flag, and onResult hands it to onFacebookFriendsLoaded, which
     * caches it in ApiManager on success or logs the exception. Subclasses call super first so the
     * cache is set before they read it.
     */
    public static class FacebookFriendsLoader extends ServiceAsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doWork() throws Exception {
            return fetchFacebookFriendsDisabled();
        }

        @Override
        protected void onResult(Exception e, Boolean facebookFriendsDisabled) {
            onFacebookFriendsLoaded(e, facebookFriendsDisabled);
        }

        protected Boolean fetchFacebookFriendsDisabled() throws AuthenticationException {
            UserSettingsService service = ApiManager.createApiProxy(UserSettingsService.class);
            ServerSideUserSettings settings = service.getServerSideUserSettings();
            // Returns the boxed value as is, so a null from the server reaches the callback
            // unchanged.
            return settings.isFacebookFriendsDisabled();
        }

        protected void onFacebookFriendsLoaded(Exception e, Boolean facebookFriendsDisabled) {
            if (e == null) {
                ApiManager.setFacebookFriendsDisabled(facebookFriendsDisabled);
            } else {
                Logger.logErrorException(TAG, e);
            }
        }
    }
}
