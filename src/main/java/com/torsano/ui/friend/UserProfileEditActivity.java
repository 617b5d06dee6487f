/*
 * Shows the signed-in user's own profile screen, where the picture can be replaced, the
 * notification list opened and the gem shop or the more screen reached. It builds on
 * ProfileImageActivity: setContentLayout supplies the layout and the image view that the base
 * class and onCreate use, and onUploadFinished receives upload results. A true "snl" extra opens
 * the notification list, both at first launch and in onNewIntent.
 */
package com.torsano.ui.friend;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.torsano.android.R;
import com.torsano.databinding.UserProfileEditBinding;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.common.GemButtonTextProvider;
import com.torsano.common.UserProfile2;
import com.torsano.common.UserProfiles;
import com.torsano.event.FinishEvent;
import com.torsano.login.LoginManager2;
import com.torsano.manager.ProfileImageManager;
import com.torsano.model.UserProfileInfo;
import com.torsano.repository.AttractedUserRepository;
import com.torsano.ui.gemshop.GemShopActivity;
import com.torsano.util.DecorationHelper;
import com.torsano.util.Logger;
import com.torsano.util.Navigator;
import com.torsano.widget.AppDialog;

import de.greenrobot.event.EventBus;

public class UserProfileEditActivity extends ProfileImageActivity {
    private static final String editLogTag = UserProfileEditActivity.class.getSimpleName();
    private UserProfileEditBinding binding;

    /**
     * onCreate uses profileImageView after super.onCreate, so it must be assigned by then.
     */
    @Override
    protected void setContentLayout() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_profile_edit);
        profileImageView = binding.editProfileImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(editLogTag, "onCreate " + savedInstanceState);

        super.onCreate(savedInstanceState);

        final boolean showNotificationList = getIntent().getBooleanExtra("snl", false);

        // With no stored profile, the image, the uploaded flag and the ban dialog are all skipped.
        UserProfileInfo userProfileInfo = LoginManager2.getUserProfileInfo2();
        UserProfile2 userProfile = userProfileInfo;
        if (userProfile != null) {
            // A REJECTED image is shown as a profile with a null URL, marked as not uploaded, and
            // the ban notice is shown. Any other state marks the profile as uploaded.
            boolean hasRejectedProfile = "REJECTED".equals(userProfileInfo.getProfileImageState());
            if(hasRejectedProfile) {
                userProfile = UserProfiles.ofSingleUrl(userProfile, null);
            }

            profileImageView.setProfile(userProfile, 3, null);
            if(!hasRejectedProfile) {
                setProfileUploaded(true);
            } else {
                setProfileUploaded(false);
                new AppDialog.Builder(this)
                        .setMessage(R.string.profile_ban)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }

        AttractedUserStateHolder stateHolder = getState(AttractedUserStateHolder.class);
        binding.setUserInfo(stateHolder);
        // The edit-photo button calls disableEditing, which finishes through
        // finishWithProfileCheck(false).
        binding.editPhotoButton.setOnClickListener(v -> {
            disableEditing();
        });
        binding.closeButton.setOnClickListener(v -> startActivity(Navigator.moreIntent(this)));
        binding.gemButton.setOnClickListener(v -> startActivity(new Intent(this, GemShopActivity.class)));

        // Gem button text updates are applied on the main scheduler and stop when the activity is
        // destroyed.
        io.reactivex.Observable<?> destroySignal = awaitLifecycle(ActivityLifecycle.DESTROY);
        GemButtonTextProvider.observeGemButtonText(this)
                .observeOn(AppSchedulers.mainScheduler())
                .takeUntil(destroySignal)
                .subscribe(text -> {
                    binding.gemButton.setText(text);
                });

        binding.editProfileButton.setOnClickListener(v -> showImageSourceDialog());
        binding.recentNotificationLayout.setOnClickListener(v -> showNotificationList());

        final DecorationHelper decor = new DecorationHelper(binding.getRoot());
        decor.applyStatusBar(DecorationHelper.StatusBar.TRANSLUCENT);
        decor.addBinding(binding);
        binding.setDecoration(decor);


        EventBus.getDefault().register(this);

        // Fades in on open; finish() pairs it with a fade-out.
        overridePendingTransition(R.anim.activity_fade_in, 0);

        if(showNotificationList) {
            showNotificationList();
        }
    }

    /**
     * Handles the "snl" extra when the activity is reused instead of recreated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent.getBooleanExtra("snl", false)) {
            showNotificationList();
        }
    }

    /**
     * Clears the has-new flag before showing the dialog, so the indicator is reset even if the
     * dialog is dismissed at once.
     */
    private void showNotificationList() {
        AttractedUserRepository.setHasNew(false);

        new NotificationListDialogFragment().show(getFragmentManager(), "NotificationList");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.logScreen(ScreenName.MY_PROFILE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.anim.activity_fade_out);
    }

    /**
     * Acts only on success while a user profile is stored, passing the cached URL as both
     * arguments of updateProfileStatus.
     */
    @Override
    protected void onUploadFinished(boolean success, String cachedFullUrl) {
        if (success && LoginManager2.getUserProfileInfo2() != null) {
            ProfileImageManager.updateProfileStatus(cachedFullUrl, cachedFullUrl);
        }
    }

    public void onEventMainThread(FinishEvent event) {
        finish();
    }

    public void disableEditing() {
        finishWithProfileCheck(false); 
    }
}
