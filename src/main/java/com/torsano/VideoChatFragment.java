/*
 * Runs one video call with a single friend, from ringing through the connected call to teardown.
 * onActivityCreated reads the call info, the role and the thread id from the activity intent. It
 * then builds the waiting UI, arms a 40-second no-answer timer and starts ringing, and it starts
 * connecting at once for the caller. Call progress lives in a BehaviorSubject of ChatState,
 * mirrored into a static field. UI overlays, analytics screen names and the signaling subscription
 * all react to it. Most exits (cancel, decline, timeout, peer BYE, report, pc failure) go through
 * startPeerConnection, which runs refresh to notify the server and then finishes the activity.
 */
package com.torsano;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dramezo.api.dto.FileInfo;
import com.dramezo.api.dto.SignalingInfo;
import com.dramezo.api.dto.SimpleFriendInfo;
import com.dramezo.api.dto.SimpleLocation;
import com.dramezo.api.dto.VideoCallInfo;
import com.dramezo.api.dto.VideoCallReportRequest;
import com.dramezo.api.dto.VideoCallTextChatRequest;
import com.dramezo.api.dto.VideoCallFinishRequest;
import com.dramezo.api.dto.VideoCallStartRequest2;
import com.dramezo.api.dto.CancelVideoCallRequest;
import com.dramezo.api.event.broker.VideoCallTextChatReceived;
import com.dramezo.api.service.ReportService;
import com.dramezo.api.service.MessagingObservables;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.romainpiel.shimmer.Shimmer;
import com.torsano.android.R;
import com.torsano.databinding.VideoChatLayoutBinding;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.EventAction;
import com.torsano.analytics.EventCategory;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.base.FragmentLifecycle;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.base.thread.MainThreadHandler;
import com.torsano.base.view.ViewExtensions;
import com.torsano.common.ApiRequests;
import com.torsano.common.UserProfiles;
import com.torsano.event.VideoCallCanceledEvent;
import com.torsano.event.EventStopVideoCall;
import com.torsano.event.VisibilityEvent;
import com.torsano.event.StopVideoCallEvent;
import com.torsano.login.LoginManager2;
import com.torsano.network.StompBroker;
import com.torsano.ui.match.TextChatPresenter;
import com.torsano.ui.match.typing.MatchInfo;
import com.torsano.util.ErrorReporter;
import com.torsano.util.FriendActions;
import com.torsano.util.JsonUtils;
import com.torsano.util.LocationFormatter;
import com.torsano.util.Logger;
import com.torsano.util.MessageFetcher;
import com.torsano.util.ToastUtils;
import com.torsano.util.RingtonePlayer;
import com.torsano.util.jsonrpc.JsonUtil;
import com.torsano.video.WebrtcVideoView;
import com.torsano.widget.TextChatListView;
import com.torsano.widget.AppDialog;
import com.torsano.widget.FriendBlockDialogs;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * pcManager, scheduler, videoView, cameraRenderer, appContext and the lifecycle streams used below
 * are inherited from BaseCallFragment rather than declared in this class.
 */
public class VideoChatFragment extends BaseCallFragment {

    private final static String LOG_TAG = VideoChatFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance: onResume sets it to true and onPause sets it to
     * false.
     */
    private static AtomicBoolean resumed = new AtomicBoolean(false);
    /**
     * Guards the paired writes of currentCallKey and noCallKey, so registerCall and unregisterCall
     * never interleave halfway through an update.
     */
    private static final Object lock = new Object();
    /**
     * Key of the one call registered process-wide, as "<messageThreadId>-<messageSeqNo>"; thread
     * "t1" with seq 42 gives "t1-42". It is written together with noCallKey under lock.
     */
    private static String currentCallKey = null;
    /**
     * True whenever no call is registered. unregisterCall checks it so that only the first
     * unregister after a registerCall does any work.
     */
    private static boolean noCallKey = true;
    /**
     * Static mirror of the latest state written by setChatState. A new instance seeds its subject
     * from it, so it starts in whatever state the previous screen left, which is normally INIT
     * after onStop or onDestroyView reset it.
     */
    public static ChatState currentChatState = ChatState.INIT;

    /**
     * Replays the latest state to each new subscriber, and getChatState reads its current value.
     * Because it is created with a default, it always holds a value.
     */
    private final BehaviorSubject<ChatState> chatStateSubject =
            BehaviorSubject.createDefault(currentChatState);

    /**
     * True from onCreate/onStart until onStop. It gates onCameraError and the no-answer timer, so
     * neither acts on a stopped screen.
     */
    private boolean started = false;
    private TextChatPresenter chatPresenter;
    /**
     * Taken from the intent extra "isInitiator". It picks the caller or the callee UI, the toast
     * text and the ringing rules.
     */
    private boolean isInitiator;
    private String messageThreadId;
    private VideoCallInfo videoCallInfo = null;

    /**
     * Set only in onIceFailed. refresh uses it to choose between a finish request (connected) and
     * a cancel request (never connected).
     */
    private boolean chatConnected = false;

    /**
     * The 40-second no-answer task armed by scheduleCallTimeout. It is cancelled and cleared in
     * onStopCleanup.
     */
    private ScheduledFuture<?> timeoutTask = null;
    private ScheduledFuture<?> pendingTask = null;

    private RingtonePlayer ringtonePlayer;
    private Vibrator vibrator;
    private Shimmer shimmerAnimator;
    private VideoChatLayoutBinding binding;
    private BroadcastReceiver screenOffReceiver;
    private AppDialog stopDialog;

    /**
     * Builds the same "<thread>-<seq>" key as registerCall and compares it. Thread "t1" with seq
     * 42 matches a stored "t1-42", and a null stored key never matches.
     */
    public static boolean isCurrentCall(String messageThreadId, long messageSeqNo) {
        return TextUtils.equals(currentCallKey, messageThreadId + "-" + messageSeqNo);
    }

    /**
     * Replaces any previously registered key, so only one call is tracked at a time.
     */
    public static void registerCall(String messageThreadId, long messageSeqNo) {
        synchronized (lock) {
            currentCallKey = messageThreadId + "-" + messageSeqNo;
            noCallKey = false;
        }
        // Runs outside the lock, after the key is stored.
        ApiManager.setAutoReportState(true);
    }

    /**
     * True from registerCall until the next unregisterCall.
     */
    public static boolean hasCurrentCall() {
        return (currentCallKey != null);

    }

    /**
     * The noCallKey check makes a repeated unregister a no-op for the key, although auto-report is
     * switched off on every call.
     */
    public static void unregisterCall() {
        synchronized (lock) {
            if (!noCallKey) {
                // Runs while the lock is held and before the key is cleared, so it receives the
                // key that was just active.
                checkVideoCallExists(currentCallKey);
                currentCallKey = null;
                noCallKey = true;
            }
        }
        ApiManager.setAutoReportState(false);
    }

    /**
     * Splits the key on "-", parses the second part as the sequence number and asks for one
     * message going "forward" from one before it. For "t1-42" that means thread "t1" from 41.
     */
    private static void checkVideoCallExists(String key) {
        String[] split = TextUtils.split(key, "-");
        MessageFetcher.fetchMessagesFromServer(split[0], Long.valueOf(split[1]) - 1, "forward", 1, true)
                .subscribe(pair -> {
                    // The result is only logged when the fetch does not return exactly one
                    // message, and errors are ignored. Nothing else depends on this check.
                    if (pair.second.size() != 1) {
                        Logger.logDebug(LOG_TAG, "Getting video call failed");
                    }
                }, error -> {
                });
    }


    public static boolean isNoCall() {
        return noCallKey;
    }

    /**
     * Delivered by EventBus on the main thread. The caller sees a denied toast and the callee a
     * cancelled toast; the toast is skipped when detached, but the call still ends.
     */
    public void onEventMainThread(VideoCallCanceledEvent event) {
        if (getActivity() != null) {
            int resString = isInitiator ? R.string.videocall_deny : R.string.videocall_cancel;
            ToastUtils.showToastRes(getActivity(),resString, Toast.LENGTH_SHORT);
        }
        startPeerConnection();
    }

    /**
     * Can be called any number of times: the ringtone is stopped only while it is playing, and the
     * vibrator is cancelled whenever it exists.
     */
    private void stopRinging() {
        Logger.logDebug(LOG_TAG, "stopRing");
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            Logger.logDebug(LOG_TAG, "stopRingTone");
            ringtonePlayer.stop();
        }
        if(vibrator != null) {
            Logger.logDebug(LOG_TAG, "stopRingVib");
            vibrator.cancel();
        }
    }

    /**
     * Clears both futures after cancelling them. Because onIceFailed calls this too, the no-answer
     * timer stops once the call connects.
     */
    @Override
    protected void onStopCleanup() {
        super.onStopCleanup();
        cancelFuture(timeoutTask);
        timeoutTask = null;
        cancelFuture(pendingTask);
        pendingTask = null;
    }


    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Each button handler below stops ringing first, so the ring never outlives a user
        // decision.
        binding.reportButton.setOnClickListener(v -> {
            Analytics.logEvent(EventCategory.VIDEO_CALL_CONNECTED, EventAction.CLICK_REPORT);
            reportUser();
        });

        binding.textChatButton.setOnClickListener(v -> {
            if (binding != null) {
                Analytics.logEvent(EventCategory.VIDEO_CALL_CONNECTED, EventAction.CLICK_CHAT);
                setupChatList(binding.chatLayer, binding.textChatList);
            }
        });

        // While connected, asks for confirmation through one reused dialog, and a tap while that
        // dialog is showing is ignored so dialogs do not stack. Before connection the call ends at
        // once and the overlay is hidden.
        binding.callerCancel.setOnClickListener(view -> {
            stopRinging();
            if (getChatState() == ChatState.CHAT) {
                if (stopDialog == null) {
                    AppDialog.Builder builder = new AppDialog.Builder(getActivity());
                    builder.setMessage(R.string.stop_match_alert)
                            .setPositiveButton(R.string.ok, (dialog, which) -> startPeerConnection())
                            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            });
                    stopDialog = builder.build();
                    stopDialog.setCanceledOnTouchOutside(true);
                } else if (stopDialog.isShowing()) {
                    return;
                }
                stopDialog.show();
            } else {
                startPeerConnection();
                EventBus.getDefault().post(new VisibilityEvent(false));
            }
        });

        // Tells the server the call is cancelled before ending locally. Server errors are
        // swallowed so that declining still closes the screen.
        binding.calleeDecline.setOnClickListener(view -> {
            stopRinging();
            if (videoCallInfo != null) {
                MessagingObservables.cancelVideoCall(new CancelVideoCallRequest(messageThreadId,
                        videoCallInfo.getMessageSeqNo()))
                        .subscribe(() -> {
                        }, throwable -> {
                        });
            }
            startPeerConnection();
        });

        // Hides the callee buttons, then sets STARTING and starts the peer connection through
        // startOutgoingCall.
        binding.calleeAnswer.setOnClickListener(view -> {
            stopRinging();
            showConnecting();
            startOutgoingCall();
        });

        // Reads videoCallInfo without a null check. With an empty peer id no dialog appears and
        // ringing stays off. Confirming the block ends the call, and backing out resumes ringing.
        binding.calleeBlock.setOnClickListener(view -> {
            stopRinging();
            final Activity activity = getActivity();
            if (activity != null) {
                SimpleFriendInfo friendInfo = videoCallInfo.getFriendInfo();
                String peerName = friendInfo.getSimpleName();
                String peerId = friendInfo.getFriendId();
                if (!TextUtils.isEmpty(peerId)) {
                    FriendBlockDialogs.showBlockWarning(activity, peerId, peerName,
                            () -> {
                                startPeerConnection();
                            },
                            () -> {
                                startRinging();
                            });
                }
            }
        });

        binding.endCall.setOnClickListener(v -> {
            confirmStop();
        });

        binding.textChatList.setMyProfileImage(LoginManager2.getUserProfileInfo2());

        // Ends when the view is destroyed, which limits the text chat list's subscriptions to the
        // view's lifetime.
        final Observable scope = awaitLifecycle(
                FragmentLifecycle.DESTROY_VIEW);
        binding.textChatList.setLifecycleLimiter(scope);

        // The list height is captured only after the first layout pass, once it has a real size.
        ViewExtensions.layoutComplete(binding.textChatList)
                .subscribe(() -> binding.textChatList.captureHeight());
    }

    /**
     * The speaker stream sets the binding flag. The chat mode stream shows chatInput while the
     * state is CHAT and volumeIcon otherwise. Each overlay is dismissed by the opposite mode
     * value, so going from INIT (false) to CHAT (true) dismisses the volume icon and shows the
     * chat input.
     */
    private void observeChatLayout() {
        final Observable<Boolean> isSpeakerOnObservable = chatVisibleStream();
        final Observable<ChatState> chatStateObservable = chatStateObservable();
        final Observable<?> scope = awaitLifecycle(FragmentLifecycle.DESTROY_VIEW);
        // distinctUntilChanged means START then WAITING, both false, do not reopen the volume
        // overlay.
        final Observable<Boolean> chatModeObservable = chatStateObservable.map(chatState -> chatState == ChatState.CHAT).distinctUntilChanged();

        isSpeakerOnObservable.takeUntil(scope).subscribe(speakerOn -> {
            binding.setSpeakerOn(speakerOn);
        });

        chatModeObservable.takeUntil(scope).subscribe(chatMode -> {
            if (chatMode) {
                showOverlayWithCallback(binding.chatInput, chatModeObservable.filter(show -> !show), null);
            } else {
                showOverlayWithCallback(binding.volumeIcon, chatModeObservable.filter(show -> show), null);
            }
        });
    }


    /**
     * Removes the callee's answer, decline and block buttons while the connection is set up.
     */
    private void showConnecting() {
        binding.peerConnecting.setText(R.string.videocall_connecting);
        binding.peerConnecting.setVisibility(View.VISIBLE);
        binding.calleeButtonContainer.setVisibility(View.GONE);
    }

    /**
     * Builds a new non-cancelable dialog on each call. Only OK ends the call; Cancel and a touch
     * outside just dismiss it.
     */
    private void confirmStop() {
        if (getActivity() != null) {
            AppDialog.Builder builder = new AppDialog.Builder(getActivity());
            builder.setMessage(R.string.stop_match_alert)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    })
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        stopAndFinish();
                    });
            AppDialog dialog = builder.build();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    protected SignalingInfo getSignalingInfo() {
        // Null until the intent JSON has been parsed in onActivityCreated.
        return videoCallInfo != null ? videoCallInfo.getSignalingInfo() : null;
    }

    /**
     * Updates the static mirror before notifying subscribers, so any code reading currentChatState
     * from a subscriber already sees the new value.
     */
    private void setChatState(ChatState chatState) {
        currentChatState = chatState;
        chatStateSubject.onNext(chatState);
    }

    /**
     * Blocks on an io thread until pcManager finishes initializing, then continues on the main
     * thread. The result is dropped if the view is destroyed first, and errors are ignored.
     */
    @Override
    protected void onPcStateChanged() {
        Logger.logDebug(LOG_TAG, "MatchRandomTask start");

        io.reactivex.Single.fromCallable(
                () -> pcManager.awaitInitialized())
                .compose(RxTransformers.SingleTransformers.takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW)))
                .subscribeOn(Schedulers.io())
                .observeOn(AppSchedulers.mainScheduler())
                .subscribe(pcReady -> {
                    onMatchReady(pcReady);
                }, throwable -> {
                });
    }

    /**
     * A null or false result ends the call. A detached fragment does nothing. Otherwise the state
     * moves to START and the signaling subscriptions are opened.
     */
    private void onMatchReady(Boolean pcReady) {
        if (pcReady == null || !pcReady) {
            Logger.logDebug(LOG_TAG, "Pc manager not initialized");
            startPeerConnection();
            return;
        }
        if (!isAdded()) {
            return;
        }

        // Requires videoCallInfo to be set; it is set in onActivityCreated before any connection
        // is started.
        final SignalingInfo signalingInfo = videoCallInfo.getSignalingInfo();

        setChatState(ChatState.START);

        // Emits once, on whichever comes first: view destruction or a state whose getStopped is
        // true. ambArray follows the first source to emit and drops the other. Both subscriptions
        // below stop on it.
        final Flowable<Object> brokerStopFlow = Observable.ambArray(new ObservableSource[]{
                awaitLifecycle(FragmentLifecycle.DESTROY_VIEW),
                chatStateSubject.filter(ChatState::getStopped)})
                .toFlowable(BackpressureStrategy.DROP);


        // LATEST keeps only the newest broker if several arrive before they are consumed.
        final Flowable<StompBroker> stompBrokerFlow =
                ApiManager.getNetworkClientObservable()
                        .toFlowable(BackpressureStrategy.LATEST);


        // switchMap resubscribes to the call channel whenever a new broker is emitted and drops
        // the old subscription, so messages always come from the current connection.
        final Flowable<String> newMessage = stompBrokerFlow.switchMap(stompBroker -> stompBroker.subscribe(signalingInfo.getChannelId(), signalingInfo.getClientId()));

        // doFinally sends BYE however this subscription ends: through the stop flow, an error or
        // completion. A signaling error also ends the call locally.
        newMessage.observeOn(AppSchedulers.mainScheduler())
                .doFinally(() -> {
                    sendSignal("BYE");
                }).takeUntil(brokerStopFlow)
                .subscribe(this::onAnnouncement, throwable ->
                        startPeerConnection());

        // Waits for each broker's first connected=true and then starts the peer connection through
        // showCaptureError. A replacement broker repeats this, which showCaptureError ignores once
        // in CHAT.
        stompBrokerFlow
                .switchMap(broker -> broker.observeConnectedState()
                        .toFlowable(BackpressureStrategy.LATEST)
                        .filter(connected -> connected)
                        .take(1L))
                .takeUntil(brokerStopFlow)
                .subscribe(
                        connected -> {
                            showCaptureError();
                        },
                        throwable -> {
                        });
    }

    /**
     * Starts the peer connection path by calling onPcStateChanged. It does nothing before onStart
     * or after onStop, or without a pcManager.
     */
    @Override
    protected void onCameraError() {
        Logger.logDebug(LOG_TAG, "start VideoChat");
        if (started && pcManager != null) {
            onPcStateChanged();
        }
    }

    /**
     * refresh notifies the server and resets state before the activity finishes.
     */
    private void stopAndFinish() {
        Logger.logDebug(LOG_TAG, "stop and finish");

        refresh();
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * In this screen this override ends the call and closes the activity. Cancel, decline,
     * timeout, BYE and signaling errors all reach it.
     */
    @Override
    protected void startPeerConnection() {
        stopAndFinish();
    }

    @Override
    public void onPause() {
        Logger.logDebug(LOG_TAG, "onPause VideoChatActivity");
        resumed.set(false);
        // shimmerAnimator is created in onActivityCreated, which always runs before onPause.
        shimmerAnimator.cancel();
        NoOpHooks.onStop(getActivity());
        super.onPause();
    }

    /**
     * Ignored while connected, so leaving the screen does not cut an active call. Otherwise
     * refresh ends it, and the state is reset to INIT after refresh has set STOP, so the static
     * mirror reads INIT for the next screen.
     */
    public void onUserLeave() {
        Logger.logDebug(LOG_TAG, "onUserLeave");
        if (getChatState() != ChatState.CHAT) {
            stopRinging();
            refresh();
            setChatState(ChatState.INIT);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Called by VideoChatActivity on back. This screen has no inner panel that back should close
     * first, so the press is never consumed and the activity applies its press-twice-to-leave rule.
     */
    public boolean consumeBackPress() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug(LOG_TAG, "onResume VideoChatActivity");
        resumed.set(true);
        // The shimmer on the connecting text runs only until the call is connected.
        if (getChatState() != ChatState.CHAT){
            shimmerAnimator.start(binding.peerConnecting);
        }
        NoOpHooks.onStart(getActivity());
    }

    /**
     * Steps that run on every call come before the state guard. Teardown below runs once, because
     * STOPPING is set before anything else; a re-entrant call during stopPcManagerIfNeeded returns
     * at the guard. STOP_BY_PEER is not in the guard, so a peer BYE still reaches the server
     * request.
     */
    @Override
    public void refresh() {
        Logger.logVerbose(LOG_TAG, "stopChat in VideoChatActivity");
        clearReconnectInfo();
        super.refresh();
        // Assumes the host activity is VideoChatActivity.
        if (getActivity() != null) {
            ((VideoChatActivity) getActivity()).setScreenLockSuppressed(true);
        }
        ChatState chatState = getChatState();
        if (chatState == ChatState.STOPPING || chatState == ChatState.STOP) {
            return;
        }
        setChatState(ChatState.STOPPING);
        stopPcManagerIfNeeded();

        // Connected calls are finished and unanswered ones cancelled. If the call never connected,
        // cancelVideoCall is sent here. After onIceFailed, finishVideoCall is sent instead.
        // Failures of either request are ignored.
        if (chatConnected) {
            Logger.logVerbose(LOG_TAG, "finishChat");
            if (videoCallInfo != null) {
                MessagingObservables.finishVideoCall(new VideoCallFinishRequest(messageThreadId,
                        videoCallInfo.getMessageSeqNo()))
                .subscribe(() -> {
                }, throwable -> {
                });
            }
        } else {
            if (videoCallInfo != null) {
                Logger.logVerbose(LOG_TAG, "cancelChat");

                MessagingObservables.cancelVideoCall(new CancelVideoCallRequest(messageThreadId,
                        videoCallInfo.getMessageSeqNo()))
                        .subscribe(() -> {
                        }, throwable -> {
                        });
            }
        }
        setChatState(ChatState.STOP);

        // Frees the process-wide call key only after the server request has been issued.
        unregisterCall();
        stopRinging();

        Logger.logDebug(LOG_TAG, "call EventStopVideoCall");
        EventBus.getDefault().post(new VisibilityEvent(false));
        EventBus.getDefault().post(new StopVideoCallEvent());
        EventBus.getDefault().post(new EventStopVideoCall());
    }

    /**
     * Both roles start on the waiting layer. The caller gets the caller layer with the connecting
     * text, and the callee gets the answer/decline/block layer without it.
     */
    private void setupCallUi() {
        binding.waitingLayer.setVisibility(View.VISIBLE);
        binding.callLayer.setVisibility(View.GONE);
        binding.chatLayer.setVisibility(View.GONE);
        if (isInitiator) {
            binding.callerLayer.setVisibility(View.VISIBLE);
            binding.calleeLayer.setVisibility(View.GONE);
            binding.peerConnecting.setVisibility(View.VISIBLE);
        } else {
            binding.callerLayer.setVisibility(View.GONE);
            binding.calleeLayer.setVisibility(View.VISIBLE);
            binding.peerConnecting.setVisibility(View.GONE);
        }
    }

    /**
     * The ringtone plays only in normal ringer mode. Vibration is for the callee only, in normal
     * or vibrate mode, and silent mode gives neither.
     */
    private void startRinging() {
        if (getActivity() != null) {
            int ringerMode = ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

            if (ringtonePlayer != null && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                ringtonePlayer.play();
            }
            if (vibrator != null && !isInitiator && (ringerMode == AudioManager.RINGER_MODE_NORMAL || ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                // Vibrator pattern in ms: wait 0, vibrate 250, pause 1000, vibrate 500. Repeat
                // index 0 loops the whole pattern until stopRinging cancels it.
                long[] pattern = {0, 250, 1000, 500};
                vibrator.vibrate(pattern, 0);
            }
        }
    }

    /**
     * Skips everything when the info or friend is null, and leaves the name label unchanged when
     * the name is null.
     */
    private void populateFriendInfo() {
        if (videoCallInfo != null) {
            final SimpleFriendInfo friendInfo = videoCallInfo.getFriendInfo();
            if (friendInfo != null) {
                final SimpleLocation location = friendInfo.getLocation();
                final String distanceStr = LocationFormatter.format(location);
                binding.peerLocation.setText(distanceStr);

                String simpleName = friendInfo.getSimpleName();
                if (simpleName != null) {
                    binding.peerName.setText(simpleName);
                }
                binding.peerUserProfile.setProfile(UserProfiles.fromFriendInfo(friendInfo), 3, null);
            }
        }
    }

    @Override
    public void onStart() {
        Logger.logVerbose(LOG_TAG, "onStart VideoChatActivity");
        super.onStart();
        started = true;
    }

    /**
     * Cancels any earlier timer first, so only one is armed. onIceFailed clears it through
     * onStopCleanup, so it acts only if the call has not connected within 40 seconds.
     */
    private void scheduleCallTimeout() {
        Logger.logVerbose(LOG_TAG, "setVideoCallTimeout");

        cancelFuture(timeoutTask);
        timeoutTask = null;

        timeoutTask = scheduler.schedule(() -> {
            Logger.logDebug(LOG_TAG,"videocall cancel schedule");
            // started is checked again on the UI thread because onStop may run between the
            // scheduler firing and the posted block running.
            if (started && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    Logger.logDebug(LOG_TAG,"show no responding");
                    if (started) {
                        // The caller gets a non-cancelable "absent" dialog whose OK finishes the
                        // activity. The callee's screen simply ends.
                        if (isInitiator) {
                            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                                Logger.logDebug(LOG_TAG, "caller videocall cancel schedule");
                                AppDialog.Builder builder = new AppDialog.Builder(getActivity());
                                builder.setMessage(R.string.videocall_absent2).setCancelable(false)
                                        .setNegativeButton(R.string.ok, (dialog, which) -> {
                                            if (getActivity() != null) {
                                                getActivity().finish();
                                            }
                                        });
                                builder.build().show();
                                // Runs while the dialog is still showing, so the call is cancelled
                                // on the server before the user taps OK.
                                refresh();
                            }
                        } else {
                            Logger.logDebug(LOG_TAG, "callee videocall cancel schedule");
                            startPeerConnection();
                        }
                        stopRinging();
                    }
                });
            }
        }, 40, TimeUnit.SECONDS);
    }

    /**
     * True while connected. Before connection it follows the activity's isUserLeave flag, and it
     * is also true when the fragment has no activity.
     */
    @Override
    protected boolean isStopChatNeededOnStop() {
        boolean stopChatNeeded;
        Logger.logDebug(LOG_TAG,"isStopChatNeededOnStop");
        if (getChatState() == ChatState.CHAT) {
            stopChatNeeded = true;
        } else if (getActivity() != null) {
            stopChatNeeded = ((VideoChatActivity) getActivity()).isUserLeave();
            Logger.logDebug(LOG_TAG, "isUserLeave: " + stopChatNeeded);

        } else {
            stopChatNeeded = true;
        }
        return stopChatNeeded;
    }

    @Override
    public void onStop() {
        Logger.logDebug(LOG_TAG, "onStop VideoChatFragment");
        // Cleared before super.onStop so that a pending timer block stops acting from this point.
        started = false;

        super.onStop();
        if (isStopChatNeededOnStop()) {
            setChatState(ChatState.INIT);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        started = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_videochat, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Requires the intent to carry extras. If the JSON fails to parse, the rest of that try block
     * is skipped: no UI setup, timer, ringing or connection, and videoCallInfo stays null. The
     * presenter, observers and receiver are still set up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logDebug(LOG_TAG, "OnActivityCreated VideoChatActivity");
        Activity activity = getActivity();
        String videoCallInfoJson = activity.getIntent().getExtras().getString("videoCallInfo");
        isInitiator = activity.getIntent().getExtras().getBoolean("isInitiator");
        messageThreadId = activity.getIntent().getExtras().getString("messageThreadId");

        shimmerAnimator = new Shimmer();

        ringtonePlayer = new RingtonePlayer(activity);

        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            videoCallInfo = JsonUtil.fromJson(videoCallInfoJson, VideoCallInfo.class);

            binding.textChatList.setPeerProfileImage(UserProfiles.fromFriendInfo(videoCallInfo.getFriendInfo()));
            populateFriendInfo();
            observeChatLayout();
            setupCallUi();
            scheduleCallTimeout();
            startRinging();

            if (pcManager != null) {
                // The flag passed is true when the network is not metered.
                pcManager.createConnection(!ApiManager.isMeteredNetwork());
            }

            // The caller connects at once, while the callee waits for the answer button.
            if (isInitiator) {
                startOutgoingCall();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The presenter is bound to the view's lifetime and cleared in onDestroyView.
        chatPresenter = new TextChatPresenter(binding.textChatList, awaitLifecycle(FragmentLifecycle.DESTROY_VIEW));

        observeForeground();
        observeScreenName();

        // Registered here and unregistered in onDestroyView. Turning the screen off closes the
        // call screen.
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter offFilter = new IntentFilter();
        offFilter.addAction(Intent.ACTION_SCREEN_OFF);
        activity.registerReceiver(screenOffReceiver, offFilter);
    }

    /**
     * Maps each state to an analytics screen and logs each change once. A callee going INIT,
     * STARTING, START, CHAT logs RECEIVE, CONNECTING, then CONNECTED; START is not logged again.
     * For the caller, every state but CHAT is REQUEST.
     */
    private void observeScreenName() {
        // The stream ends at the first stopped state, but INIT is let through even if getStopped
        // reports it as stopped.
        chatStateObservable().takeWhile(state -> state == ChatState.INIT || !state.getStopped()).map(state -> {
            if (isInitiator) {
                switch (state) {
                    case CHAT:
                        return ScreenName.VIDEO_CALL_CONNECTED;
                    default:
                        return ScreenName.VIDEO_CALL_REQUEST;
                }
            } else {
                switch (state) {
                    case CHAT:
                        return ScreenName.VIDEO_CALL_CONNECTED;
                    case STARTING:
                    case START:
                    case WAITING:
                        return ScreenName.VIDEO_CALL_CONNECTING;
                    default:
                        return ScreenName.VIDEO_CALL_RECEIVE;
                }
            }
        }).distinctUntilChanged().takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW))
                .subscribe(Analytics::logScreen, throwable -> {
                });
    }

    /**
     * Unless the user left the activity, the call is ended and the state reset to INIT. The
     * ringtone player and the receiver from onActivityCreated are released before super.
     */
    @Override
    public void onDestroyView() {
        // Once cleared, later signaling messages skip match info and text chat handling.
        chatPresenter = null;
        Activity activity = getActivity();
        // When the user left, no server call or state reset happens here; the ringtone is still
        // released and the receiver unregistered.
        if (!((VideoChatActivity) activity).isUserLeave()) {
            stopRinging();
            refresh();

            EventBus.getDefault().post(new StopVideoCallEvent());
            EventBus.getDefault().post(new EventStopVideoCall());
            setChatState(ChatState.INIT);
        }
        ringtonePlayer.release();
        activity.unregisterReceiver(screenOffReceiver);
        super.onDestroyView();
        Logger.logDebug(LOG_TAG, "onDestroy VideoChatActivity");
    }

    /**
     * Runs when the signaling broker connects. It is ignored once in CHAT, so a broker reconnect
     * does not restart a live call. Otherwise the state moves to WAITING and the connection starts
     * with the role stored in videoCallInfo.
     */
    public void showCaptureError() {
        if (getChatState() == ChatState.CHAT) {
            Logger.logInfo(LOG_TAG, "onChannelOpen() ignored in retrying case");
            return;
        }

        setChatState(ChatState.WAITING);
        Logger.logDebug(LOG_TAG, "onChannelOpen()");
        Logger.logInfo(LOG_TAG, "pcManager start with initiator=" + videoCallInfo.isInitiator());
        if (pcManager != null && videoCallInfo != null) {
            pcManager.startConnection(videoCallInfo.isInitiator(), null, true);
        }
    }

    /**
     * <ul>
     * <li>{@code BYE} : 통화 종료가 전달되었습니다.</li>
     * <li>{@code otherwise} : JSON 형식으로 전달된 signaling 정보를 파싱 후 처리합니다.</li>
     * </ul>
     */
    public void onAnnouncement(String message) {
        // BYE is handled even when the fragment is detached. Other messages are parsed only while
        // it is added.
        if ("BYE".equals(message)) {
            onCallEnd();
        } else if (isAdded()) {
            Logger.logDebug(LOG_TAG, "onChannelMessage: " + message);
            final ObjectMapper mapper = JsonUtil.getMapper();
            try {
                JsonNode messageJson = mapper.readTree(message);
                String type = JsonUtils.getRequiredString(messageJson, "type");
                // webrtc 구현체로는 candidate, answer, offer 를 전송할 것이다.
                if (type.equals("candidate")) {
                    if (pcManager == null) {
                        Logger.logDebug(LOG_TAG, "pcManager가 null이여서 candidate를 무시합니다.");
                    } else {
                        pcManager.onRemoteCandidate(messageJson);
                    }
                } else if (type.equals("answer") || type.equals("offer")) {
                    if (pcManager == null) {
                        Logger.logDebug(LOG_TAG, "pcManager가 null이여서 offer/answer를 무시합니다.");
                    } else {
                        pcManager.onRemoteSdp(messageJson);
                    }
                } else if (!type.equals("translatedMsg") && !type.equals("cameraInfo") && !type.equals("faceDetection")) {
                    if (type.equals("videoCallChatMsg")) {
                        handleTextChat(message);
                    } else {
                        // Jackson's mapping exceptions are IOExceptions, so a MatchInfo mismatch
                        // is logged and reported below without ending the call.
                        MatchInfo matchInfo = mapper.treeToValue(messageJson, MatchInfo.class);
                        handleMatchInfo(matchInfo);
                    }
                }
            } catch (IOException e) {
                Logger.logWarningWithThrowable(LOG_TAG,
                        "수신한 메시지를 파싱하는데 실패하였습니다. msg: " + message, e);
                ErrorReporter.report(e);
            }
        }
    }

    private void handleMatchInfo(MatchInfo matchInfo) {
        if (chatPresenter != null) {
            chatPresenter.handleEvent(matchInfo);
        }
    }

    /**
     * The raw message is parsed again as a text chat event. It is shown only while connected and
     * only when its thread id equals this call's, and the translation may be null.
     */
    private void handleTextChat(String message) {
        try {
            VideoCallTextChatReceived textChatReceived = JsonUtil.fromJson(message, VideoCallTextChatReceived.class);
            if (getChatState() == ChatState.CHAT && textChatReceived != null && messageThreadId != null && messageThreadId.equals(textChatReceived.getMessageThreadId())) {
                Logger.logDebug(LOG_TAG, "VideoCallTextChatReceived : " + textChatReceived.toString());
                String originalMsg = textChatReceived.getOriginalMessage();
                Logger.logDebug(LOG_TAG, "textChat received - original : " + originalMsg);
                String translatedMsg = textChatReceived.getTranslatedMessage();
                if (translatedMsg != null) {
                    Logger.logDebug(LOG_TAG, "textChat received - translated : " + translatedMsg);
                }
                if (chatPresenter != null) {
                    chatPresenter.addRecognitionMessage(originalMsg, translatedMsg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * STOP_BY_PEER is set only for a connected call. refresh does not treat it as a stop in
     * progress, so teardown continues and, with chatConnected true, a finish request is sent.
     */
    @Override
    public void onCallEnd() {
        Logger.logVerbose(LOG_TAG, "onBye");
        if (getChatState() == ChatState.CHAT) {
            setChatState(ChatState.STOP_BY_PEER);
        }
        stopPcManagerIfNeeded();
        startPeerConnection();
    }

    /**
     * Finishes without calling refresh. onDestroyView then tears the call down unless the
     * user-leave flag is set.
     */
    @Override
    public void onSdpCreateError(String msg, Throwable throwable) {
        super.onSdpCreateError(msg, throwable);
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * In this class this runs when the call connects. It cancels the timers, switches to CHAT with
     * the remote video full-screen and the local video small, sets chatConnected and tells the
     * server the call started. The server request is dropped if the view is destroyed.
     */
    @Override
    protected void onIceFailed() {
        Logger.logDebug(LOG_TAG, "onIceConnected");
        onStopCleanup();
        unregisterIfAdded();

        // The camera renderer is released here, so it must not be used after connection.
        cameraRenderer.release();

        setChatState(ChatState.CHAT);
        videoView.setRemoteVideoEnabled(true);
        videoView.setMode(WebrtcVideoView.Mode.REMOTE_FULL_LOCAL_SMALL);

        chatConnected = true;
        if (videoCallInfo != null) {
            MessagingObservables.startVideoCall(new VideoCallStartRequest2(messageThreadId,
                    videoCallInfo.getMessageSeqNo()))
            .compose(RxTransformers.CompletableTransformers.takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW)))
            .subscribe(() -> {
            }, throwable -> {
            });
        }
        stopRinging();
        showConnectedUi();
    }

    @Override
    public boolean isReconnectAllowed() {
        // Always true for this screen.
        return true;
    }

    /**
     * The text chat layer is shown only if the peer supports text chat.
     */
    private void showConnectedUi() {
        shimmerAnimator.cancel();

        binding.callLayer.setVisibility(View.VISIBLE);
        if (isPeerTextChatSupported()) {
            binding.chatLayer.setVisibility(View.VISIBLE);
        }

        binding.waitingLayer.setVisibility(View.GONE);
        binding.callerLayer.setVisibility(View.GONE);
        binding.calleeLayer.setVisibility(View.GONE);
    }

    /**
     * STARTING is set before onCameraError, so the screen-name stream reports CONNECTING for the
     * callee first.
     */
    private void startOutgoingCall() {
        setChatState(ChatState.STARTING);
        onCameraError();
    }

    /**
     * Before connection the local preview fills the screen. Once in CHAT the connected layout is
     * kept.
     */
    @Override
    public void onLocalVideoReady() {
        if (getChatState() != ChatState.CHAT) {
            videoView.setMode(WebrtcVideoView.Mode.LOCAL_FULL_ONLY);
        }
    }

    /**
     * Outside CHAT the chat list is not opened, and a toast explains why.
     */
    @Override
    public void setupChatList(ViewGroup chatInputLayer, TextChatListView chatListLayer) {
        if(getChatState() != ChatState.CHAT) {
            ToastUtils.showToastRes(appContext,
                    R.string.error_text_chat_not_chat_state, Toast.LENGTH_SHORT);
        } else {
            super.setupChatList(chatInputLayer, chatListLayer);
        }
    }

    /**
     * The buttons reappear after a 160 ms delay. binding is checked because the view may be gone
     * by then.
     */
    @Override
    protected void onResetUi() {
        super.onResetUi();
        MainThreadHandler.getInstance().postDelayed(() -> {
            if (binding != null) {
                binding.reportButton.setVisibility(View.VISIBLE);
                binding.textChatButton.setVisibility(View.VISIBLE);
                binding.endCall.setVisibility(View.VISIBLE);
            }
        }, 160);

    }

    @Override
    protected void sendChatMessage(String message, String lang, String browserLang) {
        if (chatPresenter != null) {
            // The local echo is added even when the message is not sent below.
            TextChatListView.ChatMessage item = new TextChatListView.ChatMessage(message, 1);
            chatPresenter.addItem(item);
        }
        // The message is sent only while connected and once the thread and call info exist. Send
        // errors are printed only.
        if (messageThreadId != null && videoCallInfo != null && getChatState() == ChatState.CHAT) {
            Logger.logDebug(LOG_TAG, "send textChatMessage : " + message);
            MessagingObservables.sendTextChatInVideoCall(new VideoCallTextChatRequest(messageThreadId,
                    videoCallInfo.getMessageSeqNo(), message, true, browserLang))
                    .subscribe(textChatResponse -> {
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * A null flag counts as supported: null or false means supported, and only true disables chat.
     */
    @Override
    protected boolean isPeerTextChatSupported() {
        return (videoCallInfo.getChatNotSupported() == null || !videoCallInfo.getChatNotSupported());
    }

    @Override
    public ChatState getChatState() {
        //noinspection ConstantConditions
        return chatStateSubject.getValue();
    }

    @Override
    protected ReportItem[] getReportItems() {
        // Two report reasons, each shown with its text, description and icon.
        return new ReportItem[]{
                new ReportItem("VERBAL_ABUSE", getString(R.string.abuse_report_verbal_and_block), getString(R.string.abuse_1_desc), R.drawable.report_verbal),
                new ReportItem("VISUAL_ABUSE", getString(R.string.abuse_report_nudify_and_block), getString(R.string.abuse_2_desc), R.drawable.report_nudify),
        };
    }

    @Override
    protected String getMatchId() {
        // The message thread id serves as the match id for the base class.
        return messageThreadId;
    }

    /**
     * Each uploaded capture file is sent as a video-call report carrying the thread id, sequence
     * number, file and report code. Failures are ignored.
     */
    @Override
    protected Consumer<FileInfo> createCaptureUploader(final ReportRequest reportRequest) {
        return fileInfo -> ApiRequests.completableWithErrors(
                () -> {
                    ApiManager.createApiProxy(ReportService.class)
                            .reportVideoCall(new VideoCallReportRequest(messageThreadId, videoCallInfo.getMessageSeqNo(), fileInfo, reportRequest.report.code));
                }
        ).subscribe(() -> {
        }, throwable -> {
        });
    }

    /**
     * After the report is sent, the report UI closes, the peer is blocked if their id is known,
     * and the call ends.
     */
    @Override
    protected void onReportSent(String reportType) {
        onReportCancelled();
        ToastUtils.showToastRes(appContext,R.string.report_complete, Toast.LENGTH_LONG);

        String peerId = videoCallInfo.getFriendInfo().getFriendId();
        if (!TextUtils.isEmpty(peerId)) {
            new FriendActions.FriendBlockTask().execute(peerId);
        }
        stopAndFinish();
    }

    @Override
    public Observable<ChatState> chatStateObservable() {
        // Returns the subject itself, so subscribers get the current state at once.
        return chatStateSubject;
    }

    /**
     * Capture runs only while the camera is not disabled and the lifecycle includes RESUME but not
     * STOP. distinctUntilChanged toggles capture only on a real change; for example, a disabled
     * camera emits false and stops capture.
     */
    private void observeForeground() {
        Observable.combineLatest(observeLifecycle(),
 ApiManager.getCameraState(), (lifecycle, disabled) -> {
            return !disabled && FragmentLifecycle.RESUME.intersects(lifecycle) && !FragmentLifecycle.STOP.intersects(lifecycle);
        })
                .distinctUntilChanged()
                .observeOn(AppSchedulers.mainScheduler())
                .takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW))
                .subscribe(foreground -> {
                    if (pcManager != null) {
                        if (foreground) {
                            pcManager.restartCapture();
                        } else {
                            pcManager.stopCapture();
                        }
                    }
                });
    }

    @Override
    protected int getMinBottomMargin() {
        Activity activity = getActivity();
        if (activity == null) {
            // Falls back to 0 while detached, before resources can be read.
            return 0;
        } else {
            return activity.getResources().getDimensionPixelSize(R.dimen.videocall_text_chat_list_margin_bottom);
        }
    }

    @Override
    protected EventCategory getEventCategory() {
        return EventCategory.VIDEO_CALL_CONNECTED;
    }

    /**
     * Finishing the activity on screen off lets onDestroyView end the call, unless the user-leave
     * flag is set.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }
}
