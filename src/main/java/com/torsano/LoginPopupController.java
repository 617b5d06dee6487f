/*
 * Chooses and shows at most one post-login popup per showNextPopup call. Conditions are tested in
 * a fixed priority order: daily reward, login notice, gender tip, profile edit, location services,
 * then app rating. Most checks read the cached LoginResponse from ApiManager. The notice and
 * profile-edit checks also write timestamps or counters to the "PREFS_SETTING" preferences, so
 * calling them changes later results. Because the chain is else-if, those writes happen only when
 * every earlier check returned false.
 */
package com.torsano;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dramezo.api.dto.LoginNotice;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.dto.LoginRewardState;
import com.torsano.analytics.parameter.DailyGemBoxPopupContext;
import com.torsano.android.R;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.FragmentLifecycle;
import com.torsano.base.LifecycleActivity;
import com.torsano.login.LoginManager2;
import com.torsano.manager.ProfileImageManager;
import com.torsano.model.UserProfileInfo;
import com.torsano.ui.DailyRewardDialog;
import com.torsano.ui.friend.UserProfileEditActivity;
import com.torsano.ui.match.GenderTipDialogFragment;
import com.torsano.util.LocationProvider;
import com.torsano.util.Navigator;
import com.torsano.widget.AppDialog;

class LoginPopupController {

    private LifecycleActivity activity;
    /**
     * Host fragment. Its ATTACH lifecycle gates the gender tip, and its child fragment manager
     * shows that tip.
     */
    private ChatFragment fragment;

    private SharedPreferences preferences;


    LoginPopupController(LifecycleActivity activity, ChatFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.preferences = activity.getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);
    }

    void showNextPopup() {
        if (isLoginRewardable()) {
            //팝업창 DailyReward를 보시겠습니까?의 DailyRewardDialog가 보여지면 아래의 경우들을 체크하지 않는다.

            showDailyRewardDialog();
        } else if (hasNewLoginNotice()) {
            //팝업창 공지사항을 읽으시겠습니까 LoginNoticeActivity를 보여줄 때에는 아래의 경우들을 체크하지 않는다.
            showLoginNotice();
        } else if (shouldShowGenderPopup()) {
            //팝업창 성별 팝업을 보여줄 때에는 아래의 경우들을 체크하지 않도록 한다.
            showGenderTip();
        } else if (shouldShowProfileEditPopup()) {
            //팝업창 프로필을 등록하지 않았을 때
            showProfileEditPopup();
        } else if (shouldShowLocationDialog()) {
            //팝업창 GPS에 대한 체크
            showLocationDialog();
        } else if (showAppRateIfPossible()) {
            //팝업창 AppRate에 대한 체크
        }
    }


    /**
     * False unless a LoginResponse and its LoginRewardState both exist and the state reports a
     * reward.
     */
    private boolean isLoginRewardable() {
        LoginResponse loginResponse = ApiManager.getLoginResponse();

        if(loginResponse == null){
            return false;
        }

        LoginRewardState loginRewardState = loginResponse.getLoginRewardState();

        if(loginRewardState == null){
            return false;
        }

        return loginRewardState.isLoginRewardable();
    }

    private void showDailyRewardDialog() {
        DailyRewardDialog
                .newInstance(DailyGemBoxPopupContext.GENERAL)
                .show(activity.getFragmentManager(), "DailyRewardDialog");
    }

    private boolean shouldShowGenderPopup() {
        LoginResponse loginResponse = ApiManager.getLoginResponse();
        // Stays false when there is no login response or the SHOW_GENDER_POPUP option is absent.
        Boolean showGenderPopup = false;
        if (loginResponse != null) {
            if (loginResponse.hasFeatureOption("SHOW_GENDER_POPUP")) {
                showGenderPopup = (Boolean) loginResponse.getFeatureOption("SHOW_GENDER_POPUP");
            }
        }

        return showGenderPopup;
    }


    private void showGenderTip() {
        // Shows the tip once the fragment reaches ATTACH, and stops waiting if the activity is
        // destroyed first.
        fragment
                .awaitLifecycle(FragmentLifecycle.ATTACH)
                .takeUntil(activity.awaitLifecycle(ActivityLifecycle.DESTROY))
                .subscribe(o -> {
                    new GenderTipDialogFragment().show(fragment.getChildFragmentManager(), "GenderTip");
                });
    }

    private void showLoginNotice() {
        Intent noticeIntent = new Intent(activity, LoginNoticeActivity.class);
        activity.startActivity(noticeIntent);
    }

    private boolean hasNewLoginNotice() {
        if ("playstoreNormal".equals("china")) {
            return false;
        }

        boolean readNew = false;
        LoginResponse loginResponse = ApiManager.getLoginResponse();
        if (loginResponse != null) {
            LoginNotice[] loginNotices = loginResponse.getLoginNotices();
            // Seconds since the epoch, the unit the stored timestamps use.
            long now = System.currentTimeMillis() / 1000;
            if (loginNotices.length > 0) {
                for (LoginNotice o : loginNotices) {
                    // One preference key per notice id, holding when that notice was last checked.
                    String prefKey = "PREFS_LOGIN_NOTICE" + o.getId();
                    long noticeReceivedAt = preferences.getLong(prefKey, 0);
                    // A missing key reads as 0, so a notice never seen before counts as new.
                    // Example: stamped at 1000 and checked at 50000 gives 49000, which is below
                    // 86400, so the notice is not new and its stamp moves to 50000.
                    if (now - noticeReceivedAt >= 86400) {
                        // 24 hours
                        // do not show if received in 24 hours
                        readNew = true;
                    }
                    // Every notice is re-stamped on every check, even when it is not new. A notice
                    // counts as new again only after a full day in which this method did not check
                    // it.
                    preferences.edit().putLong(prefKey, now).apply();
                }
            }
        }

        return readNew;
    }

    private boolean shouldShowProfileEditPopup() {
        UserProfileInfo userProfileInfo = LoginManager2.getUserProfileInfo2();

        if (userProfileInfo == null) {
            return false;
        }

        // No popup when the profile image is OK, or when it is NOT_UPLOADED but
        // ProfileImageManager has a cached image path.
        if (userProfileInfo.getProfileImageState().equals("OK") ||
                (userProfileInfo.getProfileImageState().equals("NOT_UPLOADED") &&
                        ProfileImageManager.getCachedImagePath() != null)) {
            return false;
        }

        String userKey = "";
        if (ApiManager.getLoginResponse() != null) {
            userKey = ApiManager.getLoginResponse().getUserId();
        }
        // Per-user count of how often this check has run. It is read, then incremented, before the
        // decision, so the decision uses the old value.
        int profileViewPopupCount = preferences.getInt("PREFS_USERPROFILE_EDIT_POPUP" + userKey, 0);
        preferences.edit().putInt("PREFS_USERPROFILE_EDIT_POPUP" + userKey, profileViewPopupCount + 1).apply();
        // Non-EMAIL users get the popup when the old count ends in 1, which is the 2nd, 12th and
        // 22nd check. EMAIL users get it when the count ends in 0, which is the 1st, 11th and 21st
        // check.
        if (!userProfileInfo.getLoginType().equals("EMAIL") && (profileViewPopupCount % 10) == 1) {
            return true;
        } else if (userProfileInfo.getLoginType().equals("EMAIL") && (profileViewPopupCount % 10) == 0) {
            return true;
        }

        return false;
    }

    private void showProfileEditPopup() {
        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setMessage(R.string.profile_required)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(activity, UserProfileEditActivity.class);
                    intent.putExtra("isLoginPopup", true);
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.invite_skip, (dialog, which) -> {
                    dialog.cancel();
                });
        builder.show();
    }

    private boolean shouldShowLocationDialog() {
        Context context = ApiManager.getAppContext();

        // Without Google Play Services the location dialog is never offered.
        boolean isGps = ApiManager.isGooglePlayServicesAvailable(context);

        if(isGps == false){
            return false;
        }

        LoginResponse loginResponse = ApiManager.getLoginResponse();

        if(loginResponse == null){
            return false;
        }

        Object gpsBol = loginResponse.getFeatureOption("gpsAgreement");
        // Only a Boolean true counts. A missing, null or non-Boolean gpsAgreement option gives
        // false.
        return Boolean.TRUE.equals(gpsBol);
    }


    private void showLocationDialog() {
        LocationProvider lp = LocationProvider.create(activity);
        lp.showLocationServicesDialog(activity);
    }

    private boolean showAppRateIfPossible() {
        boolean isShowedAppRate = false;

        UserProfileInfo userProfileInfo = LoginManager2.getUserProfileInfo2();
        if (userProfileInfo != null) {
            // Returns true whenever a profile exists, even when showAppRate returns early without
            // showing anything. As the last branch in showNextPopup, this result is not used
            // further.
            isShowedAppRate = true;
            // The profile's simple name is passed as the loginId argument.
            showAppRate(userProfileInfo.getSimpleName(), false);
        }

        return isShowedAppRate;
    }


    private void showAppRate(String loginId, boolean isLogout) {
        if (activity == null)
            return;

        LoginResponse loginResponse = ApiManager.getLoginResponse();
        if (loginResponse == null)
            return;

        // With no APPRATE_SHOW option, the review dialog uses defaults of 10 and 10. With the
        // option false, nothing is shown. With it true, APPRATE_MIN_LAUNCHES and
        // APPRATE_REMIND_INTERVAL replace the defaults when present.
        if(loginResponse.hasFeatureOption("APPRATE_SHOW")) {
            if ((Boolean) loginResponse.getFeatureOption("APPRATE_SHOW")) {
                int APPRATE_MIN_LAUNCHES = 10;
                if (loginResponse.hasFeatureOption("APPRATE_MIN_LAUNCHES")) {
                    APPRATE_MIN_LAUNCHES = (Integer) loginResponse.getFeatureOption("APPRATE_MIN_LAUNCHES");
                }

                int APPRATE_REMIND_INTERVAL = 10;
                if (loginResponse.hasFeatureOption("APPRATE_REMIND_INTERVAL")) {
                    APPRATE_REMIND_INTERVAL = (Integer) loginResponse.getFeatureOption("APPRATE_REMIND_INTERVAL");
                }
                Navigator.showReviewDialog(activity, loginId, isLogout, APPRATE_MIN_LAUNCHES, APPRATE_REMIND_INTERVAL);
            }
        }else{
            Navigator.showReviewDialog(activity, loginId, isLogout, 10, 10);
        }
    }

}
