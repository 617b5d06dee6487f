/*
 * Transit screen between an incoming-call trigger and VideoChatActivity. start() packs the call
 * extras, and onCreate checks login, extras, the cancel flag and the static launch source before
 * acting. From GCM or BROKER, or when recreated, it waits 200 ms and then starts VideoChatActivity
 * unless the launch was canceled. Any other source sends the user to MainActivity. The cancel flag
 * is set by onUserLeaveHint and VideoCallCanceledEvent and survives recreation through saved
 * state.
 */
package com.torsano;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torsano.android.R;
import com.torsano.base.LifecycleActivity;
import com.torsano.event.StopVideoCallEvent;
import com.torsano.event.VideoCallCanceledEvent;
import com.torsano.util.Logger;

import de.greenrobot.event.EventBus;

public class PassingDummyActivity extends LifecycleActivity {

    private static final String TAG = PassingDummyActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance; a caller sets it before launch, and it is cleared
     * once consumed, so a later launch without setting it goes to MainActivity.
     */
    private static String launchSource;

    private String messageThreadId;
    private boolean isInitiator;

    private String videoCallInfo;

    private boolean isCanceled = false;
    private boolean isVideoChatStarted = false;

    public static void setLaunchSource(String launchSource) {
        PassingDummyActivity.launchSource = launchSource;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.logDebug(TAG, "onCreate PassingDummyActivity");

        super.onCreate(savedInstanceState);

        // Restores the flag saved in onSaveInstanceState, which is also true once the chat has
        // started, so a recreated instance finishes instead of starting the chat again.
        if (savedInstanceState != null) {
            this.isCanceled = savedInstanceState.getBoolean("isCanceled", false);
        }

        if (ApiManager.getLoginResponse() == null) {
            Logger.logDebug(TAG, "not loggined at PassingDummyActivity");
            finish();
        } else {

            if (getIntent() == null || getIntent().getExtras() == null || this.isCanceled) {
                finish();
            } else {
                // A recreated instance skips the launch-source check because the source was
                // already cleared by the first instance.
                if (savedInstanceState != null || (launchSource != null && (launchSource.equals("GCM") || launchSource.equals("BROKER")))) {
                    setContentView(R.layout.activity_dummy);

                    launchSource = null;

                    EventBus.getDefault().register(this);
                    final boolean acceptVideoCall = getIntent().getExtras().getBoolean("isShowActivity");
                    this.messageThreadId = getIntent().getExtras().getString("messageThreadId");
                    this.isInitiator = getIntent().getExtras().getBoolean("isInitiator");
                    this.videoCallInfo = getIntent().getExtras().getString("videoCallInfo");

                    // The 200 ms delay leaves room for a cancel from onUserLeaveHint or
                    // VideoCallCanceledEvent, checked again inside. When the call is not accepted,
                    // the activity stays open until an event finishes it.
                    if (acceptVideoCall) {
                        getWindow().getDecorView().findViewById(android.R.id.content).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final Intent intent = new Intent(PassingDummyActivity.this, VideoChatActivity.class);
                                intent.putExtra("videoCallInfo", videoCallInfo);
                                intent.putExtra("isInitiator", isInitiator);
                                intent.putExtra("messageThreadId", messageThreadId);
                                // A destroyed instance (recreated, e.g. by rotation) leaves the start to its successor.
                                if (false == isCanceled && !isDestroyed()) {
                                    Logger.logDebug(TAG, "start video Chat activity");
                                    startActivity(intent);
                                    isVideoChatStarted = true;
                                } else {
                                    Logger.logDebug(TAG, "cancel start video Chat activity");
                                    isCanceled = false;
                                    finish();
                                }
                            }
                        }, 200);
                    }
                } else {
                    // Any other source, including null, redirects to the main screen.
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The two flags are merged: for example, a started chat with isCanceled false saves true.
        outState.putBoolean("isCanceled", isCanceled || isVideoChatStarted);
        super.onSaveInstanceState(outState);
    }

    public static void start(Context context, String messageThreadId, boolean isInitiator, boolean acceptVideoCall, String videoCallInfo) {
        Intent intent = new Intent(context, PassingDummyActivity.class);

        intent.putExtra("messageThreadId", messageThreadId);
        intent.putExtra("isInitiator", isInitiator);
        intent.putExtra("isShowActivity", acceptVideoCall);
        intent.putExtra("videoCallInfo", videoCallInfo);
        // NEW_TASK lets this be started from a non-Activity context such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        Logger.logDebug(TAG, "onUserLeave PassingDummyActivity");
        // Leaving via Home or a similar action marks the launch canceled; the pending 200 ms
        // runnable sees this flag and finishes.
        this.isCanceled = true;
        super.onUserLeaveHint();
    }

    @Override
    protected void onStop() {
        Logger.logDebug(TAG, "onStop PassingDummyActivity");
        super.onStop();
    }

    public void onEventMainThread(VideoCallCanceledEvent signal) {
        Logger.logDebug(TAG, "onEventVideoCallCancel PassingDummyActivity");
        this.isCanceled = true;
        // Once the chat activity has been started, only the flag is set and this screen stays
        // open.
        if (false == isVideoChatStarted)
            finish();
    }


    @Override
    protected void onDestroy() {
        Logger.logDebug(TAG, "onDestroy PassingDummyActivity");

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public void onEventMainThread(StopVideoCallEvent signal) {
        Logger.logDebug(TAG, "onEventStopVideoCall PassingDummyActivity");
        // Finishing is delayed by 200 ms, matching the launch delay in onCreate.
        getWindow().getDecorView().findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }
}
