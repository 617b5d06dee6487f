/*
 * Hosts the video chat screen and makes sure a login response exists before showing it. When no
 * login response exists, onCreate logs in again with stored credentials, starts its own intent
 * again on success and finishes this instance. Otherwise it shows the layout over the lock screen.
 * The keep-screen-on flag is added in onStart and cleared in onStop or when the user leaves, and
 * the back key needs two presses unless the VideoChatFragment consumes it.
 */
package com.torsano;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.torsano.android.R;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.LifecycleActivity;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.login.LoginController;
import com.torsano.login.LoginManager2;
import com.torsano.login.LoginType;
import com.torsano.util.DecorationHelper;
import com.torsano.util.Logger;
import com.torsano.util.LoginGate;
import com.torsano.util.ToastUtils;

public class VideoChatActivity extends LifecycleActivity {
    private static final String TAG = VideoChatActivity.class.getSimpleName();
    private VideoChatFragment videoChatFragment;
    /**
     * True after a first unconsumed back press; the next unconsumed press leaves the screen, and a
     * press the fragment consumes resets it.
     */
    private boolean backPressed;

    /**
     * Becomes true in onUserLeaveHint and is read through isUserLeave.
     */
    private boolean suppressScreenLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "OnCreate VideoChatActivity");
        super.onCreate(savedInstanceState);
        setScreenLockSuppressed(false);

        if (ApiManager.getLoginResponse() == null) {
            Logger.logDebug(TAG, "LoginResponse is null at VideoChatActivity");
            LoginType loginType = LoginManager2.getLoginType();
            // A missing login type or handler leads to null credentials and so to logout.
            LoginController loginHandler = loginType == null ? null : loginType.createLoginHandler((Context) this);
            Parcelable credentials = loginHandler == null ? null : loginHandler.getCredentials();
            if(credentials == null) {
                LoginManager2.logoutAndShowLogin();
            } else {
                // Retries follow LoginGate.retryPolicy, and doAfterTerminate finishes this
                // instance on both success and failure. On success the same intent is started
                // again, so a fresh instance finds the login response. takeUntil drops the result
                // if the activity is destroyed first.
                loginHandler.login(credentials, false)
                        .retry(LoginGate.retryPolicy)
                        .doAfterTerminate(this::finish)
                        .observeOn(AppSchedulers.mainScheduler())
                        .compose(RxTransformers.SingleTransformers.takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY)))
                        .subscribe(result -> {
                                    Logger.logDebug(TAG, "onCreate#onSuccess");
                                    Intent intent = getIntent();
                                    ApiManager.updateLoginTime();
                                    startActivity(intent);
                                },
                                e -> Logger.logDebug(TAG, "onCreate#onError")
                        );
            }
        } else {
            setContentView(R.layout.activity_videochat);
            // These flags let the call screen appear over the keyguard and wake the display.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            DecorationHelper decorationHelper = new DecorationHelper(findViewById(R.id.root));
            decorationHelper.applyStatusBar(DecorationHelper.StatusBar.GONE);
        }
    }

    private Fragment findVideoChatFragment() {
        return getFragmentManager().findFragmentById(R.id.videochat_fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key shows the QA toast but is still passed on to the superclass.
            ApiManager.showQaToast(this);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        Logger.logDebug(TAG,  "onUserLeaveHint()");
        // The flag is set before the fragment is told that the user is leaving, and setting it
        // also clears keep-screen-on.
        setScreenLockSuppressed(true);
        super.onUserLeaveHint();
        videoChatFragment = (VideoChatFragment) findVideoChatFragment();
        if (videoChatFragment != null) {
            videoChatFragment.onUserLeave();
        }
    }

    @Override
    protected void onStart() {
        Logger.logDebug(TAG, "onStart()");
        // Keep-screen-on holds only between onStart and onStop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.logDebug(TAG, "onStop()");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onStart does not add turn-screen-on back, so once stopped it stays off for this
        // instance.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        videoChatFragment = (VideoChatFragment) findVideoChatFragment();

        // Without the fragment, the back key is ignored.
        if (videoChatFragment == null) {
            return;
        }

        if (videoChatFragment.consumeBackPress()) {
            backPressed = false;
        } else if (backPressed) {
            ToastUtils.cancelToast();

            // On the second press the fragment is refreshed before the default back handling runs.
            if (!isFinishing()) {
                videoChatFragment.refresh();

                super.onBackPressed();
            }
        } else {
            backPressed = true;

            ToastUtils.showToast(this, getString(R.string.backpress), Toast.LENGTH_SHORT);
        }
    }

    public boolean isUserLeave() {
        return suppressScreenLock;
    }

    /**
     * Passing false does not add keep-screen-on back; only onStart adds it.
     */
    public void setScreenLockSuppressed(boolean suppress) {
        this.suppressScreenLock = suppress;
        if (suppress)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
