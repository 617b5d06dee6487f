/*
 * Entry screen for logging in and signing up: onCreate picks the splash or the sign-up intro
 * fragment and stores any attribution data passed in, and the fragments report back through
 * LoginFragmentListener. Sign-up success, from a callback or from activity results 101 and 102,
 * and init completion both lead to openMainActivity, which starts MainActivity with the deep-link
 * extras and finishes this activity. EventBus is registered in onCreate and unregistered in
 * onDestroy, and StatusEvent errors are only handled between onStart and onStop.
 */
package com.torsano;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.appevents.AppEventsLogger;
import com.torsano.android.R;
import com.torsano.base.LifecycleActivity;
import com.torsano.event.StatusEvent;
import com.torsano.model.TrackingItem;
import com.torsano.util.AccountHelper;
import com.torsano.util.EmergencyNotice;
import com.torsano.util.LocationHelper;
import com.torsano.util.Logger;
import com.torsano.util.LoginGate;
import com.torsano.util.ToastUtils;
import com.torsano.util.database.TrackingDatabase;
import com.torsano.widget.AppDialog;

import de.greenrobot.event.EventBus;

public class LoginActivity extends LifecycleActivity implements LoginFragmentListener {
    private static final String LOG_TAG = LoginActivity.class.getSimpleName();

    private boolean justCreated;
    /**
     * True between onStart and onStop; onEventMainThread ignores status events while it is false,
     * so error notices are not raised on a stopped activity.
     */
    private boolean started = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug(LOG_TAG, "onActivityResult: " + requestCode);

        // Both request codes count as a finished sign-up whatever the result code; 102 passes
        // ageAgreed as true.
        if (requestCode == 101) {
            onSignUpSuccess(false);
        }

        if (requestCode == 102) {
            onSignUpSuccess(true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.logDebug(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // In development mode a non-cancelable dialog whose only button finishes the activity is
        // shown, and the API is switched to offline mode.
        if (ApiManager.developmentMode) {
            showNativeLibError();
            ApiManager.offlineMode = true;
        }

        // Empty container; the fragments are placed into android.R.id.content.
        setContentView(new FrameLayout(getApplicationContext()));

        EventBus.getDefault().register(this);

        if (!ApiManager.isNetworkConnected()) {
            showNoNetworkMessage();
        }

        justCreated = true;

        // Fragments and attribution are handled only on a fresh start; after recreation the
        // fragment manager restores the fragment already shown.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            if (intent != null) {
                // After a logout or account deletion the splash is skipped and the sign-up intro
                // opens with its intro marked finished.
                if (intent.getBooleanExtra("LOGOUT_OR_DELETE_ACCOUNT", false)) {
                    showSignUp(false);
                } else {
                    showSplash();
                }

                String attributionInfo = intent.getStringExtra("ATTRIBUTION_DATA");

                // Attribution is stored as a TrackingItem with its type, which may be null, and
                // the flag false.
                if (attributionInfo != null) {
                    String attributionType = intent.getStringExtra("ATTRIBUTION_INFO_TYPE");

                    TrackingDatabase db = TrackingDatabase.getInstance(this);
                    TrackingItem item = new TrackingItem(attributionInfo, attributionType, false);
                    db.insert(item);
                }
            }
        }
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    protected void onStart() {
        Logger.logDebug(LOG_TAG, "onStart");
        super.onStart();

        // onCreate already checked the network on the first start
        if (!justCreated) {
            if (!ApiManager.isNetworkConnected()) {
                showNoNetworkMessage();
            }
        }
        justCreated = false;
        started = true;
    }

    @Override
    protected void onResume() {
        Logger.logDebug(LOG_TAG, "onResume");
        super.onResume();
        // Facebook app event activation here is paired with deactivation in onPause.
        AppEventsLogger.activateApp(this);
        NoOpHooks.onStart(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        NoOpHooks.onStop(getApplicationContext());
    }

    @Override
    protected void onStop() {
        Logger.logDebug(LOG_TAG, "onStop");
        started = false;
        AppEventsLogger.onContextStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug(LOG_TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showNativeLibError() {
        AppDialog.Builder builder = new AppDialog.Builder(this);
        builder.setTitle(R.string.native_lib_error_title);
        builder.setMessage(R.string.native_lib_error_message);
        builder.setPositiveButton(R.string.no_network_button, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        AppDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showNoNetworkMessage() {
        ToastUtils.showToastRes(this, R.string.no_network_message, Toast.LENGTH_LONG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key also shows the QA toast; the event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ApiManager.showQaToast(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onEventMainThread(StatusEvent event) {
        Logger.logVerbose(LOG_TAG, "onEventError");

        if (started) {
            EmergencyNotice.handleErrorCode(LoginActivity.this, event.getErrorCode(), event.getDetail());
        }
    }

    /**
     * The waiting state is passed to showSignUp, which marks the intro finished only when not
     * waiting.
     */
    @Override
    public void onWaitingChanged(boolean waiting) {
        Logger.logVerbose(LOG_TAG, "onSignUp");

        if (!isFinishing()) {
            showSignUp(waiting);
        }
    }

    public void onSignUpSuccess(boolean ageAgreed) {
        Logger.logVerbose(LOG_TAG, "onSignUpSuccess");

        if (!isFinishing()) {
            // Analytics and AccountHelper failures are swallowed so that a successful sign-up
            // still reaches MainActivity.
            try {
                Answers.getInstance().logLogin(new LoginEvent().putSuccess(true));
                Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(true));

                AccountHelper.onLoggedIn(this);
            } catch (Exception e) {
                // ignore exception
            }

            LocationHelper.updateLocation();
            LoginGate.markLoginSucceeded();
            ApiManager.updateLoginTime();
            openMainActivity();
        }
    }

    @Override
    public void onInitComplete() {
        Logger.logVerbose(LOG_TAG, "onInitComplete");
        openMainActivity();
        LocationHelper.updateLocation();
    }

    @Override
    public void onBackPressed() {
        // Clears the stored login before the default back handling closes the activity.
        ToastUtils.cancelToast();
        ApiManager.clearLogin();
        super.onBackPressed();
    }

    private void openMainActivity() {
        Logger.logInfo(LOG_TAG, "initComplete");

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Copies deep-link extras from this activity's intent and, when they name a tab, passes it
        // on as INTENT_KEY_TAB.
        SchemeServiceActivity.copyDeepLinkExtras(this, getIntent(), intent);
        Integer currentTab = SchemeServiceActivity.getTabFromIntent(intent);
        if (currentTab != null) {
            intent.putExtra("INTENT_KEY_TAB", currentTab);
        }

        // The isFinishing check keeps a second completion callback from starting MainActivity
        // twice; finish removes this screen from the back stack.
        if (!isFinishing()) {
            startActivity(intent);
            finish();
        }
    }

    private void showSplash() {
        try {
            // commitAllowingStateLoss lets the swap happen even after state was saved; any
            // IllegalStateException is logged instead of crashing.
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SplashFragment()).commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Logger.logErrorWithThrowable(LOG_TAG, "show splash error", e);
        }
    }

    private void showSignUp(boolean isSwiped) {
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            SignUpIntroFragment fragment = new SignUpIntroFragment();
            fragment.setIntroFinished(!isSwiped);
            transaction.replace(android.R.id.content, fragment).commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Logger.logErrorWithThrowable(LOG_TAG, "show signup error", e);
        }
    }
}
