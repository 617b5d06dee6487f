/*
 * Starts an outgoing video call for a message thread and hands it to VideoChatActivity. When
 * launched with isShowActivity true, on first creation, and with no current call, it runs
 * CreateVideoCallTask, which asks MessagingService to create the call. The result either opens
 * VideoChatActivity as initiator, cancels the call on the server if the user has left, or leads to
 * error toasts or gem and free-quota dialogs. Confirming the free-quota dialog checks the cached
 * gem count and retries without free quota when the gems cover the cost. The started, stopped and
 * cancelled flags, set by lifecycle callbacks and EventBus events, decide what the delayed result
 * handling does.
 */
package com.torsano;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dramezo.api.dto.FreeQuotaInfo;
import com.dramezo.api.dto.VideoCallInfo;
import com.dramezo.api.dto.VideoCallStartRequest;
import com.dramezo.api.dto.CancelVideoCallRequest;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.NotFriendException;
import com.dramezo.api.exception.PeerVersionException;
import com.dramezo.api.exception.PrivilegedActionException;
import com.dramezo.api.service.MessagingService;
import com.dramezo.api.service.MessagingObservables;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.LifecycleActivity;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.event.EventShow;
import com.torsano.event.EventStopVideoCall;
import com.torsano.event.VideoCallCanceledEvent;
import com.torsano.repository.GemCountCache;
import com.torsano.util.EmergencyNotice;
import com.torsano.util.Logger;
import com.torsano.util.ToastUtils;
import com.torsano.widget.AppDialog;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class DummyActivity extends LifecycleActivity {
    private static final String TAG = DummyActivity.class.getSimpleName();
    /**
     * Read from the intent extras; sent in the create and cancel requests and passed to
     * VideoChatActivity and registerCall.
     */
    private String messageThreadId;
    /**
     * True between onStart and onStop; the gem and free-quota dialogs are only shown while it is
     * true.
     */
    private boolean started = false;
    /**
     * Set by VideoCallCanceledEvent; a call created afterwards is not started.
     */
    private boolean cancelled = false;
    /**
     * Sent with each create request; set to false once the user agrees to pay gems, so the retry
     * asks for a paid call.
     */
    private boolean allowFreeQuota = true;
    /**
     * Set by onUserLeaveHint and never reset; a call created afterwards is cancelled on the server
     * instead of being started.
     */
    private boolean stopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.logDebug(TAG, "onCreate DummyActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);
        EventBus.getDefault()
                .register(this);
        // The launching intent must carry extras; both isShowActivity and messageThreadId are read
        // from them.
        boolean status = getIntent().getExtras()
                                    .getBoolean("isShowActivity");
        messageThreadId = getIntent().getExtras()
                                     .getString("messageThreadId");
        // Skipped on recreation so a second call is not created, and skipped when
        // hasCurrentCall returns true.
        if (status && savedInstanceState == null &&
                !VideoChatFragment.hasCurrentCall()) {
            // The thread id becomes the task's first parameter, read back through getParams in
            // createVideoCall.
            new CreateVideoCallTask().execute(messageThreadId);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {

        Logger.logDebug(TAG, "onStop DummyActivity");
        started = false;
        super.onStop();

    }

    @Override
    protected void onUserLeaveHint() {

        Logger.logDebug(TAG, "isStopped is true");
        // Only onUserLeaveHint sets this flag, so finishing the activity by other means does not
        // cancel a pending call.
        stopped = true;
        super.onUserLeaveHint();
    }


    public void onEventMainThread(EventStopVideoCall event) {

        Logger.logDebug(TAG, "onEventStopVideoCall DummyActivity");
        // A stop event ends the activity after 200 ms.
        finishDelayed();
    }


    private void finishDelayed() {

        getWindow().getDecorView()
                   .findViewById(android.R.id.content).postDelayed(this::finish, 200);
    }

    @Override
    protected void onDestroy() {

        // Pairs with the registration in onCreate, so no events reach the activity after it is
        // destroyed.
        EventBus.getDefault()
                .unregister(this);
        super.onDestroy();

    }

    public void onEventMainThread(VideoCallCanceledEvent event) {

        Logger.logDebug(TAG, "onEventVideoCallCancel DummyActivity");
        // Set before finishing, so a create result that arrives later does not start the call.
        cancelled = true;
        finishDelayed();
    }

    private void showBuyGemsDialog() {
        // The id ties the shop popup's analytics entry to this dialog: updateScreen records it
        // when shown, and removeEntry drops it on dismiss.
        int screenId = Analytics.generateId();
        final String buyGemsMessage = getString(R.string.doyouwanttogetmoregem);
        AppDialog.Builder builder =
                new AppDialog.Builder(this);
        builder.setMessage(buyGemsMessage)
               .setTitle(R.string.notenoughgems)
               .setCancelable(false)
               .setPositiveButton(R.string.entershop, (dialog, which) -> {
                   // The dialog is not cancelable; its only button opens the item shop through
                   // EventBus and finishes.
                   EventBus.getDefault()
                           .post(new EventShow(EventShow.ShowComponent.ITEMSHOP));
                   this.finish();
               });
        AppDialog dialog = builder.create();
        dialog.setOnDismissListener(dialog1 -> Analytics.removeEntry(screenId));
        dialog.show();
        Analytics.updateScreen(screenId, ScreenName.POPUP_SHOP);
    }

    private void showFreeQuotaDialog(FreeQuotaInfo quotaInfo) {
        final String buyGemsMessage;
        AppDialog.Builder builder =
                new AppDialog.Builder(this);
        // Both limits must be present and positive for the detailed message, for example limit 3
        // and interval 24 format the text with 3, 24 and the REQUEST_VIDEOCALL gem cost; otherwise
        // only the cost is shown.
        if (quotaInfo.getLimitValue() != null && quotaInfo.getLimitValue() > 0 && quotaInfo
                .getLimitIntervalHours() != null &&
                quotaInfo.getLimitIntervalHours() > 0) {
            buyGemsMessage =
                    getString(R.string.videocall_payment_explanation, quotaInfo.getLimitValue(),
                              quotaInfo.getLimitIntervalHours(),
                              ApiManager.getGemCost("REQUEST_VIDEOCALL"));
        } else {
            buyGemsMessage =
                    getString(R.string.videocall_notify_payment,
                              ApiManager.getGemCost("REQUEST_VIDEOCALL"));
        }
        builder.setMessage(buyGemsMessage)
               .setTitle(R.string.gem_required_popup_title)
               .setCancelable(false)
               .setPositiveButton(R.string.ok, (dialog, which) -> checkGemsAndStartCall())
               .setNegativeButton(R.string.cancel, (dialog, which) -> this.finish());
        builder.create().show();
    }

    private void checkGemsAndStartCall() {
        // Takes only the first cached gem count, delivers it on the main thread, and drops it if
        // the activity is destroyed first.
        GemCountCache.observeGemCount()
               .firstElement()
               .observeOn(AppSchedulers.mainScheduler())
               .compose(RxTransformers.MaybeTransformers.takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))).subscribe(gemCount -> {
            // With a cost of 10, a count of 10 retries the call as paid, while a count of 9 opens
            // the item shop and finishes.
            if (gemCount >= ApiManager.getGemCost("REQUEST_VIDEOCALL")) {
                allowFreeQuota = false;
                new CreateVideoCallTask().execute(messageThreadId);
            } else {
                EventBus.getDefault()
                        .post(new EventShow(EventShow.ShowComponent.ITEMSHOP));
                this.finish();
            }
        }, e -> {
            ToastUtils.showToastRes(this, R.string.error_network, Toast.LENGTH_SHORT);
            this.finish();
        });
    }

    /**
     * doWork creates the call, and onResult passes the result, or the exception that was thrown,
     * to handleResult.
     */
    private class CreateVideoCallTask extends ServiceAsyncTask {

        @Override
        protected Object doWork() throws Exception {

            return createVideoCall();
        }

        @Override
        protected void onResult(Exception exception, Object result) {
            handleResult(exception, (VideoCallInfo) result);
        }

        protected VideoCallInfo createVideoCall() throws AuthenticationException,
                PrivilegedActionException, IOException, IllegalArgumentException,
                NotFriendException, PeerVersionException {

            Logger.logDebug(TAG, "CreateVideoCall DummyActivity");
            MessagingService proxy = ApiManager.createApiProxy(MessagingService.class);
            // params[0] is the thread id passed to execute. A null id or proxy gives a null
            // result, and handleResult then does nothing.
            // The task is a raw ServiceAsyncTask, so execute(String) hands over an Object[].
            Object[] param = getParams();
            return (proxy != null && param[0] != null) ? proxy.createVideoCall(new VideoCallStartRequest
                    ((String) param[0], allowFreeQuota)) : null;
        }

        protected void handleResult(Exception exception, VideoCallInfo result) {

            Logger.logDebug(TAG, "exception = " + exception + ", result = " + result);
            // Each exception type maps to one outcome; every type except PrivilegedActionException
            // ends the activity.
            if (exception != null) {
                if (exception instanceof PeerVersionException) {
                    final int msgId = ApiManager.isTestDevice(getApplicationContext()) ? R.string
                            .videocall_peerversion_alt : R.string.videocall_peerversion;
                    ToastUtils.showToastRes(getApplicationContext(), msgId, Toast.LENGTH_LONG);
                    DummyActivity.this.finish();
                } else if (exception instanceof NotFriendException) {
                    final int msgId = ApiManager.isTestDevice(getApplicationContext()) ? R.string
                            .videocall_peernotfriend_alt : R.string.videocall_peernotfriend;
                    ToastUtils.showToastRes(getApplicationContext(), msgId, Toast.LENGTH_LONG);
                    DummyActivity.this.finish();
                } else if (exception instanceof PrivilegedActionException) {
                    PrivilegedActionException e = (PrivilegedActionException) exception;
                    Logger.logDebug(TAG, "PrivilegedActionException at DummyActivity: " + e);
                    // Dialogs are shown only while the activity is started; other reasons, or a
                    // missing quota info, leave the activity open with no dialog.
                    if (started) {
                        if (e.getReason()
                             .equals("not_enough_gems")) {
                            showBuyGemsDialog();
                        } else if (e.getReason()
                                     .equals("no_more_free_quota")) {
                            FreeQuotaInfo quotaInfo = e.getExtraInfo();
                            if (quotaInfo != null) {
                                showFreeQuotaDialog(quotaInfo);
                            }
                        }
                    }
                } else if (exception instanceof IOException) {
                    // Network failures show the network error notice before finishing.
                    EmergencyNotice.showErrorToast(DummyActivity.this.getApplicationContext(),
                                                   R.string.error_network,
                                                   100);
                    DummyActivity.this.finish();
                } else {
                    exception.printStackTrace();
                    DummyActivity.this.finish();
                }
            } else {
                if (result != null) {
                    // Only the first updated item's quantity is written to the gem cache, for
                    // example an item with quantity 40 sets the cached count to 40.
                    if (result.getUpdatedItems().length > 0) {
                        GemCountCache.setGemCount(result.getUpdatedItems()[0].getQuantity());
                    }
                    // The decision waits 200 ms, so the stopped and cancelled flags reflect events
                    // that arrive in that window.
                    getWindow().getDecorView()
                               .findViewById(android.R.id.content).postDelayed(() -> {

                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            // The call info is passed to VideoChatActivity as a JSON string under
                            // "videoCallInfo".
                            String json = mapper.writeValueAsString(result);
                            Intent intent = new Intent(DummyActivity.this, VideoChatActivity.class);
                            intent.putExtra("videoCallInfo", json);
                            intent.putExtra("isInitiator", true);
                            intent.putExtra("messageThreadId", messageThreadId);
                            Logger.logDebug(TAG, "isStopped + " + stopped);
                            if (stopped) {
                                // The cancel request uses the thread id and the call's
                                // messageSeqNo; both its success and its failure are ignored.
                                MessagingObservables.cancelVideoCall(new
                                                                              CancelVideoCallRequest
                                                                              (messageThreadId,
                                                                               result
                                                                                       .getMessageSeqNo()))
                                                     .subscribe(() -> {

                                                     }, throwable -> {

                                             });
                                DummyActivity.this.finish();
                            }
                            // The call is registered with VideoChatFragment and started only when
                            // the user has neither left nor cancelled; after a cancel event,
                            // finishDelayed has already been scheduled.
                            if (!stopped && !cancelled) {
                                Logger.logDebug(TAG, "Start VideoCall: " + result);
                                VideoChatFragment.registerCall(messageThreadId,
                                                               result.getMessageSeqNo());
                                startActivity(intent);
                            }
                        } catch (JsonProcessingException e) {
                            // A serialization failure is only printed, and the activity stays
                            // open.
                            e.printStackTrace();
                        }
                    }, 200);
                }
            }
        }
    }
}
