/*
 * Base for call screens that own a WebRTC video view. It opens the camera, wraps it in a PcManager
 * that drives the peer connection, and reacts to that manager's state and signaling callbacks.
 * onActivityCreated builds the camera renderer, capturer, peer manager, announcement subscription
 * and dialogs in that order, and onDestroyView releases them again. Rx subjects link the parts:
 * the reporting flag, the video-enabled flag and an extra condition decide whether remote audio is
 * muted, while volume keys, settings changes and the chat input dialog's lifecycle decide when the
 * stats overlay shows. Reconnects run a timed dialog guarded by a lock, and reporting a user zips
 * a screenshot of the remote video with a choice from a report list before uploading.
 */
package com.torsano;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dramezo.api.dto.FileInfo;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.dto.SignalingInfo;
import com.dramezo.api.event.broker.PushMessage;
import com.dramezo.api.event.broker.PushMessageContent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.EventAction;
import com.torsano.analytics.EventCategory;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.analytics.parameter.SelectReport;
import com.torsano.android.R;
import com.torsano.animation.AnimatorExtKtKt;
import com.torsano.base.FragmentLifecycle;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.base.thread.MainThreadHandler;
import com.torsano.capture.CameraCapturer;
import com.torsano.common.callback.AudioRouteManager;
import com.torsano.event.BrokerConnectionFailedEvent;
import com.torsano.model.BufferChunk;
import com.torsano.ui.main.PageVisibilityHolder;
import com.torsano.ui.match.ChatInputDialogFragment;
import com.torsano.ui.match.MatchViewModel;
import com.torsano.ui.match.typing.TypingInfo;
import com.torsano.util.ErrorReporter;
import com.torsano.util.EmergencyNotice;
import com.torsano.util.Logger;
import com.torsano.util.PermissionUtils;
import com.torsano.util.ToastUtils;
import com.torsano.util.jsonrpc.JsonUtil;
import com.torsano.util.upload.CallbackFileUploader;
import com.torsano.video.AzarGLSurfaceView;
import com.torsano.video.AzarWebrtcVideoView;
import com.torsano.video.CameraRenderer;
import com.torsano.video.FrameTracker;
import com.torsano.video.ScreenshotSaver;
import com.torsano.video.WebrtcVideoView;
import com.torsano.widget.AppDialog;
import com.torsano.widget.LoadingDialog;
import com.torsano.widget.TextChatListView;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * 이 자식 fragment들이 video화면을 소유합니다.
 */
public abstract class BaseCallFragment extends PageVisibilityHolder implements PcManager.ReconnectPolicy, PcManager.PcListener,
        AzarWebrtcVideoView.SmallScreenListener {
    private static final String TAG = "RTCFRG";
    protected LoginResponse loginResponse;
    protected PcManager pcManager;
    protected AudioRouteManager headsetReceiver;
    protected FrameTracker videoSink;

    /**
     * Seconds a RECONNECTING state may last before the timer armed in onStartReconnecting ends the
     * call through onReconnectTimeout.
     */
    protected final int reconnectTimeoutSeconds = 6;
    protected final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Starts at false. setVideoEnabled and the stats-view click write it, and its value drives
     * both the overlay visibility in showOverlayWithCallback and the remote-audio mute set up in
     * onActivityCreated.
     */
    private final BehaviorSubject<Boolean> videoEnabledSubject = BehaviorSubject.createDefault(false);
    /**
     * True from dismissDialogs until onReportCancelled. While it is true, reportUser returns early
     * and the mute pipeline in onActivityCreated keeps remote audio muted.
     */
    protected final BehaviorSubject<Boolean> reportingSubject = BehaviorSubject.createDefault(false);
    /**
     * Carries no data: every value pushed here is 0 and only signals a volume key or a system
     * settings change, which restarts the overlay's hide countdown.
     */
    private final PublishSubject<Integer> keyVolumeSubject = PublishSubject.create();
    /**
     * Holds the keyboard stream of the most recent chat input dialog. setupChatList replaces it
     * each time a dialog opens, so keyboardVisibleStream always follows the current dialog.
     */
    private final BehaviorSubject<Observable<Integer>> chatInputSubject = BehaviorSubject.createDefault(Observable.just(0));
    /**
     * Set by bindViews, which must run before onActivityCreated because that method calls into
     * this view directly.
     */
    protected AzarWebrtcVideoView videoView;
    protected AzarGLSurfaceView glSurfaceView;
    /**
     * Guards reconnectTimer so that arming, replacing and clearing the reconnect timeout do not
     * interleave.
     */
    protected final Object lock = new Object();
    CameraRenderer cameraRenderer;
    protected int mediaState = 0;
    private boolean released = false;
    private CameraCapturer capturer;
    LoadingDialog loadingDialog;
    private ProgressDialog reconnectDialog;
    private SettingsObserver settingsObserver;
    private View rootView;

    /**
     * Keeps the root so the chat input dialog can use it as its back view, and looks up the two
     * video views. Subclasses call this before onActivityCreated runs.
     */
    protected void bindViews(View view) {
        rootView = view;
        videoView = (AzarWebrtcVideoView) view.findViewById(R.id.videoView);
        glSurfaceView = (AzarGLSurfaceView) view.findViewById(R.id.dummyGlSurfaceView);
    }

    public void refresh() {
    }

    /**
     * Hands the audio route manager to pcManager.notifyStarted. Until initCapturer has created
     * pcManager this does nothing.
     */
    protected final void registerCallbacks() {
        if (pcManager != null) {
            pcManager.notifyStarted(headsetReceiver);
        }
    }

    protected final void unregisterCallbacks() {
        if (pcManager != null) {
            pcManager.notifyStopped(headsetReceiver);
        }
    }

    protected final void unregisterIfAdded() {
        if (isAdded()) {
            unregisterCallbacks();
        }
    }

    public abstract Observable<ChatState> chatStateObservable();

    /**
     * Subclass hook whose latest value is OR-ed into the remote-audio mute decision. The default
     * false leaves muting to the reporting and video flags alone.
     */
    protected Observable<Boolean> observeExtraCondition() {
        return Observable.just(false);
    }

    protected Disposable reconnectTimer = null;

    /**
     * Shows the reconnect dialog and arms one timeout, but only while the chat state is CHAT and
     * pcManager itself reports RECONNECTING. Any earlier timer is disposed first, so a single
     * countdown runs at a time. When the 6-second timer fires, or errors, onReconnectTimeout ends
     * the call.
     */
    protected void onStartReconnecting() {
        synchronized (lock) {
            if (getChatState() == ChatState.CHAT && pcManager != null && pcManager.getState() == PcManager.State.RECONNECTING) {
                if (!reconnectDialog.isShowing()) {
                    reconnectDialog.show();
                }
                if (reconnectTimer != null) {
                    if (!reconnectTimer.isDisposed()) {
                        Logger.logError(TAG, "onStartReconnecting. previous timer is still running");
                        reconnectTimer.dispose();
                    }
                    reconnectTimer = null;
                }
                // Observable.timer emits on a background scheduler, which is why
                // onReconnectTimeout posts its UI work with runOnUiThread.
                reconnectTimer = Observable.timer(reconnectTimeoutSeconds, TimeUnit.SECONDS)
                        .subscribe(tick -> {
                            Logger.logDebug(TAG, "onReconnectStarted timeout");
                            onReconnectTimeout();
                        }, error -> {
                            onReconnectTimeout();
                        });
            }
        }
    }

    /**
     * Does nothing once the fragment has no activity or is detached. Otherwise, on the UI thread,
     * it clears the dialog and timer and then calls onDisconnected, which ends the call through
     * onCallEnd.
     */
    private void onReconnectTimeout() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                clearReconnectInfo();
                onDisconnected();
            });
        }
    }

    /**
     * Dismisses the dialog first, outside the lock, then disposes and forgets the timer under the
     * lock. When no timer exists, only the dialog is handled.
     */
    protected void clearReconnectInfo() {
        Logger.logDebug(TAG, "clearReconnectInfo");
        if (reconnectDialog.isShowing()) {
            reconnectDialog.dismiss();
        }
        synchronized (lock) {
            if (reconnectTimer != null) {
                if (!reconnectTimer.isDisposed()) {
                    reconnectTimer.dispose();
                }
                reconnectTimer = null;
            }
        }
    }

    protected abstract EventCategory getEventCategory();

    protected abstract ChatState getChatState();

    @Override
    public void onReconnecting(boolean retry) {
        Logger.logVerbose(TAG, "onIceConnected retry:" + retry);
        if (isAdded()) {
            if (retry) {
                synchronized (lock) {
                    // The check sits under the lock so that it is not made against a timer being
                    // replaced at the same time. Java monitors are reentrant, so
                    // clearReconnectInfo can take the same lock again.
                    if (reconnectTimer != null) {
                        clearReconnectInfo();
                    }
                }
            } else {
                onIceFailed();
            }
        }

    }

    protected abstract void onIceFailed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    protected void onStopCleanup() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // appContext and loginResponse are set before initConnection, because initCapturer reads
        // loginResponse to initialize pcManager with the ICE servers.
        appContext = activity.getApplicationContext();
        loginResponse = ApiManager.getLoginResponse();
        headsetReceiver = AudioRouteManager.create(activity, this::onAudioRouteChanged);
        Logger.logDebug(TAG, "before new CameraRenderer()");
        // Created before initConnection so that initCapturer's non-null check finds it and hands
        // it the capturer.
        cameraRenderer = new CameraRenderer(activity, glSurfaceView);
        Logger.logDebug(TAG, "after new CameraRenderer()");
        videoView.setHandler(this);
        videoView.setZOrderMediaOverlay(true);
        initConnection();

        // Pairs with the unregister in onDestroyView. This registration is what routes
        // BrokerConnectionFailedEvent to onEventMainThread.
        EventBus.getDefault().register(this);
        settingsObserver = new SettingsObserver(MainThreadHandler.getInstance());
        // Watches every change under Settings.System, including descendant URIs. Changes are
        // delivered on the main thread through the handler given to SettingsObserver.
        activity.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        onPrepare();
        loadingDialog = new LoadingDialog(activity);
        // Created after initConnection and onPrepare. onStartReconnecting and clearReconnectInfo
        // call this dialog without a null check.
        reconnectDialog = new ProgressDialog(activity);
        reconnectDialog.setMessage(getString(R.string.retry_videocall_connection));
        reconnectDialog.setCancelable(true);

        // Remote audio is muted whenever reporting, the video-enabled flag or the extra condition
        // is true; for example (false, true, false) gives true. distinctUntilChanged makes
        // setRemoteAudioMuted run only when that result flips, and the chain ends at DESTROY_VIEW.
        Observable.combineLatest(reportingSubject, videoEnabledSubject, observeExtraCondition(),
                (reporting, videoDisabled, bool) -> reporting || videoDisabled || bool)
                .distinctUntilChanged()//videoEnabled 가 바꼈을 때 mute 시킨다.
                .observeOn(AppSchedulers.mainScheduler())
                .takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW))
                .subscribe(muted -> {
                    // pcManager is null when no camera opened or after disposePcManager, and mute
                    // changes are then dropped.
                    if (pcManager != null) {
                        pcManager.setRemoteAudioMuted(muted);
                    }
                });
    }

    @Override
    public void onStart() {
        Logger.logDebug(TAG, "onStart()");
        super.onStart();
        if (headsetReceiver != null) {
            // Makes the hardware volume keys adjust the stream WebRTC plays out on.
            getActivity().setVolumeControlStream(WebRtcAudioUtils.getPlayoutStreamType());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
        if (headsetReceiver != null) {
            // The route hook runs right after the receiver starts, so the current route is applied
            // at once instead of waiting for the next change.
            headsetReceiver.start();
            onAudioRouteChanged();
        }
        // Paired with glSurfaceView.onPause in onStop, not in onPause.
        glSurfaceView.onResume();
    }

    protected void onAudioRouteChanged() {
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            videoView.onPause();
        }
        if (headsetReceiver != null) {
            headsetReceiver.stop();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.logDebug(TAG, "onStop()");
        glSurfaceView.onPause();
        super.onStop();

        // When the subclass says the chat must end on stop, refresh and onStopCleanup run, and
        // then registerCallbacks hands the audio route manager to pcManager. Otherwise it only
        // logs a warning if the receiver is still registered.
        if (isStopChatNeededOnStop()) {
            refresh();
            onStopCleanup();
            registerCallbacks();
        } else {
            if (headsetReceiver != null && headsetReceiver.isReceiverRegistered()) {
                Logger.logWarning(TAG, "isStopChatNeededOnStop() is false but HeadSetConnectReceiver is registered.");
            }
        }
    }

    protected abstract boolean isStopChatNeededOnStop();

    /**
     * The manager is stopped before it is disposed. The field is then nulled so that later calls
     * and the mute pipeline skip it.
     */
    protected void disposePcManager() {
        if (pcManager != null) {
            Logger.logDebug(TAG, "dispose PcManager");
            stopPcManagerIfNeeded();
            pcManager.dispose();
            pcManager = null;
        }
    }

    @Override
    public void onDestroyView() {
        Logger.logDebug(TAG, "onDestroyView()");
        EventBus.getDefault().unregister(this);
        // After this point pcManager is null, so PcManager-dependent paths in this class no longer
        // reach it.
        disposePcManager();

        if (settingsObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(settingsObserver);
        }

        if (videoSink != null) {
            videoSink.dispose();
            videoSink = null;
        }

        // Releases the renderer created in onActivityCreated; the frame tracker was already
        // disposed and nulled just above.
        cameraRenderer.release();
        super.onDestroyView();
    }

    protected abstract void startPeerConnection();

    protected void initOrResumePcManager() {
        if (pcManager == null) {
            if (!checkPermissions()) {
                initCapturer();
                startPeerConnection();
            }
        } else {
            // An existing manager is not rebuilt; its current state is re-applied through the
            // subclass's onPcStateChanged.
            Logger.logDebug(TAG, "pcManager state " + pcManager.getState());
            onPcStateChanged();
        }
    }

    protected abstract void onPcStateChanged();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 42 initializes the WebRTC Android globals. A LinkageError from that call
        // switches ApiManager into development mode instead of propagating. grantResults is not
        // read; initCapturer's own permission check decides whether the camera is opened.
        Logger.logDebug(TAG, "onRequestPermissionResult: " + requestCode);

        switch (requestCode) {
            case 42: // camera and microphone request from checkPermissions()
                Logger.logDebug(TAG, "onrequestcondeaskmultiplepermissions");
                try {
                    if (!PeerConnectionFactory.initializeAndroidGlobals(getActivity().getApplicationContext(), true, true, false)) {
                        throw new IllegalStateException("Failed to initializeAndroidGlobals");
                    }
                } catch (LinkageError e) {
                    ApiManager.developmentMode = true;
                }
                initCapturer();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    /**
     * Returns true when there is no activity, so callers then go on. When a permission is missing,
     * it sends request code 42 and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        boolean hasPerm = true;
        if (getActivity() != null) {
            String[] permArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            hasPerm = PermissionUtils.hasPermissions(getActivity(), permArray);
            if (!hasPerm) {
                PermissionUtils.requestPermissions(getActivity(), 42, permArray);
            }
        }
        return hasPerm;
    }

    /**
     * Returns early without permissions or an activity. Otherwise it opens a camera, feeds each
     * frame to a new FrameTracker and builds the PcManager around the capturer. If no capturer
     * opens, neither videoSink nor pcManager is created.
     */
    private void initCapturer() {
        Logger.logDebug(TAG, "initCapturerAndPcManager");
        final Activity activity = getActivity();
        if (!checkPermissions() || activity == null) {
            return;
        }

        capturer = openCapturer();
        if (capturer != null) {
            videoSink = new FrameTracker(activity);
            // The local copy keeps the listener feeding the tracker created here even after
            // onDestroyView nulls the field.
            final FrameTracker localVideoSink = videoSink;
            // Each camera frame is wrapped in a BufferChunk for the tracker. A buffer with a
            // nonzero array offset is first copied into directBuffer, and the original buffer goes
            // back to the capturer through returnFrameBuffer once tracked.
            capturer.setFrameListener((byteBuffer, token1, offset, length, rotation, timestampNs) -> {
                ByteBuffer frameBuffer;
                if (byteBuffer.arrayOffset() > 0) {
                    int byteBufferLength = byteBuffer.array().length;
                    if (directBuffer == null || directBuffer.array().length < byteBufferLength) {
                        directBuffer = ByteBuffer.allocateDirect(byteBufferLength);
                    }
                    System.arraycopy(byteBuffer.array(), 0, directBuffer.array(), directBuffer.arrayOffset(), byteBuffer.capacity());
                    frameBuffer = directBuffer;
                } else {
                    frameBuffer = byteBuffer;
                }
                localVideoSink.trackFrame(new BufferChunk(frameBuffer, offset, length, rotation, timestampNs));
                capturer.returnFrameBuffer(byteBuffer);
            });
            // Only created when a capturer opened. Without loginResponse, initialize is skipped.
            pcManager = new PcManager(this, this, capturer, videoView);
            if (loginResponse != null) {
                pcManager.initialize(loginResponse.getIceServers());
            }
            if (cameraRenderer != null) {
                cameraRenderer.setCapturer(capturer);
            }
        }
    }

    /**
     * Scratch buffer reused by the frame listener across frames. It is replaced only by a larger
     * allocation, so it grows to the largest array seen and never shrinks.
     */
    private ByteBuffer directBuffer;


    /**
     * Opens the camera first, then follows the announcement topic on whichever network client is
     * current. switchMap drops the subscription on the old client when a new one arrives, and
     * LATEST keeps only the newest client when they come faster than they are handled. Errors are
     * ignored, and the chain ends at DESTROY_VIEW.
     */
    private void initConnection() {
        Logger.logVerbose(TAG, "initConnection()");

        initCapturer();

        ApiManager.getNetworkClientObservable()
                .toFlowable(BackpressureStrategy.LATEST)
                .switchMap(client -> client.subscribe("/topic/ANNOUNCEMENT", null))
                .observeOn(AppSchedulers.mainScheduler())
                .takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW).toFlowable(BackpressureStrategy.DROP))
                .subscribe(this::onAnnouncement, throwable -> {
                });
        Logger.logVerbose(TAG, "initConnection end");
    }

    /**
     * Parses the JSON push message and picks the content for the user's language, falling back to
     * the "default" entry; for example language "ko" with only "en" and "default" present gives
     * "default". Popup messages open a dialog and the rest show as a long toast. A parse
     * IOException is only printed.
     */
    private void onAnnouncement(String msg) {
        if (this.isAdded()) {
            try {
                String userLanguage = getUserLanguage();
                Logger.logDebug(TAG, "user language: " + userLanguage);
                Logger.logDebug(TAG, "annnounce msg: " + msg);
                PushMessage pushMsg = JsonUtil.fromJson(msg, PushMessage.class);
                if (pushMsg != null) {
                    Map<String, PushMessageContent> map = pushMsg.getContents();
                    PushMessageContent content = null;
                    if (userLanguage != null && map.containsKey(userLanguage)) {
                        content = map.get(userLanguage);
                    } else {
                        content = map.get("default");
                    }
                    if (content != null) {
                        if (pushMsg.isPopup()) {
                            new AppDialog.Builder(getActivity())
                                    .setIcon(R.drawable.icon)
                                    .setTitle(content.getTitle())
                                    .setMessage(content.getMessage())
                                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel()).create().show();
                        } else {
                            ToastUtils.showToast(appContext, content.getMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected final String getUserLanguage() {
        return ApiManager.getLanguageCode();
    }

    protected Context appContext;

    /**
     * Volume up and down push onto keyVolumeSubject so that the overlay in showOverlayWithCallback
     * shows again. Every key returns false, so none is consumed here.
     */
    public boolean onKeyUp(int keyCode) {
        Logger.logVerbose(TAG, "onkeyup");
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                keyVolumeSubject.onNext(0);//키 동작시 chat통계치 팝업 표시를 위해
                break;
        }
        return false;
    }

    /**
     * Exposes the video-enabled subject itself. Being a BehaviorSubject, it gives each new
     * subscriber the current value first.
     */
    public Observable<Boolean> chatVisibleStream() {
        return videoEnabledSubject;
    }

    protected void setVideoEnabled(boolean visible) {
        videoEnabledSubject.onNext(visible);
    }

    /**
     * Never null, since the subject is created with a default of false.
     */
    protected boolean isVideoEnabled() {
        return videoEnabledSubject.getValue();
    }

    protected Observable<?> keyVolumeObservable() {
        return keyVolumeSubject;
    }

    public abstract void onCallEnd();

    protected void onPrepare() {
    }

    @Override
    public void onSmallScreenRectChanged(Rect rect) {
    }

    /**
     * Defaults to off; subclasses override it to turn reconnecting on.
     */
    public boolean isReconnectEnabled() {
        return false;
    }

    @Override
    public void onSignalingMessage(final JSONObject msg) {
        // Outgoing signaling JSON from PcManager is sent as a plain string through sendSignal.
        sendSignal(msg.toString());
    }


    protected void sendMessage(Object msg) {
        // Serializes with the shared Jackson mapper. A JsonProcessingException drops the message
        // without notice.
        final ObjectMapper objectMapper = JsonUtil.getMapper();
        try {
            String strMsg = objectMapper.writeValueAsString(msg);
            sendSignal(strMsg);
        } catch (JsonProcessingException e) {
        }
    }

    protected void sendSignal(String msg) {
        // Sends only when getSignalingInfo returns details, and the base version returns null, so
        // subclasses must override it to send anything. The first available client sends to the
        // channel and client id. The send is abandoned if the view is destroyed first, and errors
        // are ignored.
        SignalingInfo details = getSignalingInfo();
        if (details != null) {
            ApiManager.getNetworkClientObservable()
                    .firstElement()
                    .compose(RxTransformers.MaybeTransformers.takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW)))
                    .subscribe(client -> client.send(details.getChannelId(), details.getClientId(), msg), error -> {
                    });
        }
    }


    protected SignalingInfo getSignalingInfo() {
        return null;
    }

    @Override
    public void onDisconnected() {
        Logger.logVerbose(TAG, "onPeerDisconnected");
        // Both a peer disconnect and an expired reconnect timeout end the call here.
        onCallEnd();
    }

    @Override
    public void onStateChanged(PcManager.State old, PcManager.State state) {
        Logger.logDebug(TAG, "onStateChange");
        // Only the RECONNECTING transition is handled, and only while attached.
        // onStartReconnecting then re-checks both states under the lock.
        if (this.isAdded()) {
            if (state == PcManager.State.RECONNECTING) {
                onStartReconnecting();
            }
        }
    }

    @Override
    public boolean isReconnectAllowed() {
        // The base policy refuses reconnects; subclasses override it to allow them.
        return false;
    }


    protected void stopPcManagerIfNeeded() {
        Logger.logVerbose(TAG, "stopPcManagerIfNeeded()");
        if (pcManager != null) {
            // pcManager is notified before stop() runs.
            registerCallbacks();
            pcManager.stop();
        }
    }


    protected void cancelFuture(ScheduledFuture<?> prevFuture) {
        // Futures that are finished or already cancelled are skipped. cancel(false) lets a task
        // that has already started run to its end rather than interrupting it.
        if (prevFuture != null && !prevFuture.isDone() && !prevFuture.isCancelled()) {
            prevFuture.cancel(false);
        }
    }

    protected CameraCapturer openCapturer() {
        // Prefers the front camera. With none, it falls back to the back camera, sets
        // ApiManager.loginInProgress and shows a warning. When no camera name exists or creation
        // fails, an error dialog is shown, the failure is reported and null is returned, so
        // initCapturer builds no PcManager.
        String cameraDeviceName = CameraCapturer.getFrontCameraName();
        if (cameraDeviceName == null) {
            cameraDeviceName = CameraCapturer.getBackCameraName();
            ApiManager.loginInProgress = true;
            showCameraWarning();
        }
        if (cameraDeviceName != null) {
            CameraCapturer capturer = CameraCapturer.create(cameraDeviceName, null);
            if (capturer != null) {
                return capturer;
            }
        }
        showCaptureError();
        ErrorReporter.report(new RuntimeException("Failed to open capturer"));
        return null;
    }

    protected abstract void onCameraError();

    /**
     * The dialog cannot be cancelled. Its OK button hands callbacks to pcManager, stops capture
     * and then ends the process with System.exit(0).
     */
    private void showCaptureError() {
        AppDialog.Builder builder = new AppDialog.Builder(getActivity());
        builder.setMessage(R.string.error_camera_capture).setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            registerCallbacks();
            if (pcManager != null) {
                pcManager.stopCapture();
            }
            System.exit(0);
        });
        builder.create().show();
    }

    private void showCameraWarning() {
        // Shows the same message as the capture error, but OK only closes the dialog and the app
        // goes on with the back camera.
        AppDialog.Builder builder = new AppDialog.Builder(getActivity());
        builder.setMessage(R.string.error_camera_capture).setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
        builder.create().show();
    }

    /**
     * EventBus calls this on the main thread while the fragment is registered, from
     * onActivityCreated to onDestroyView. The broker failure is reported only when the network
     * itself is connected, and the error notice is shown only while attached.
     */
    public void onEventMainThread(BrokerConnectionFailedEvent event) {
        Logger.logVerbose(TAG, "handleBrokerDown");
        if (ApiManager.isNetworkConnected()) {
            ErrorReporter.report("브로커가 다운되었습니다.");
        }
        if (this.isAdded()) {
            EmergencyNotice.handleErrorCode(getActivity(), R.string.error_network, 200);
        }
    }

    @Override
    public void onSdpCreateError(String s, Throwable throwable) {
        // SDP errors are logged and then refresh is called, which the base leaves empty for
        // subclasses.
        Logger.logErrorWithThrowable(TAG, "onError msg: " + s, throwable);
        refresh();
    }


    @Override
    public void onSdpSetError(String s, Throwable throwable) {
        Logger.logErrorWithThrowable(TAG, "onSDPError msg: " + s, throwable);
        refresh();
    }


    @Override
    public void onReady() {
    }

    /**
     * The peer connection has been stopped; the remote picture of the ended call is reset.
     */
    @Override
    public void onStopped() {
        resetRemoteVideo();
    }

    /**
     * Hook run when the peer connection stops. Subclasses clear what their remote view still
     * shows.
     */
    public void resetRemoteVideo() {
    }

    @Override
    public void onConnecting() {
    }


    @Override
    public void onModeChanged(WebrtcVideoView.Mode mode) {
    }


    protected abstract int getMinBottomMargin();

    /**
     * Treats any system settings change like a volume key: the audio-route hook runs and
     * keyVolumeSubject fires, so the overlay shows again.
     */
    private class SettingsObserver extends ContentObserver {

        SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onAudioRouteChanged();
            keyVolumeSubject.onNext(0);
        }
    }

    protected void onResetUi() {
    }

    /**
     * Opens the chat input dialog unless the peer lacks text chat, in which case only a toast
     * appears. Four streams are wired to the dialog: it is dismissed when the chat leaves CHAT,
     * the list margin follows the dialog's top, entered text is sent, and typing state goes to the
     * peer.
     */
    public void setupChatList(ViewGroup rootView, final TextChatListView chatView) {
        Activity activity = getActivity();
        if (activity != null) {
            if (!isPeerTextChatSupported()) {
                ToastUtils.showToastRes(activity, R.string.error_text_chat_peer_not_support, Toast.LENGTH_SHORT);
                return;
            }
            ChatInputDialogFragment dialog = new ChatInputDialogFragment();
            dialog.setBackView(this.rootView);
            dialog.show(getChildFragmentManager(), "ChatMessageInputDialog");
            // Publishing this dialog's lifecycle stream switches keyboardVisibleStream over to it,
            // dropping the previous dialog's stream.
            chatInputSubject.onNext(dialog.lifecycleObservable());
            Resources resources = activity.getResources();
            // Fires when the dialog detaches. It is the end signal for this dialog's state and
            // typing streams.
            final Observable<?> dialogAttached = dialog.untilEvent(FragmentLifecycle.DETACH);

            final Observable<Boolean> keyboardVisible = this.keyboardVisibleStream();

            // Only the first non-CHAT state is taken, so the dialog is dismissed once if the chat
            // ends while it is open.
            Observable<ChatState> chatState = this.chatStateObservable()
                    .filter((ChatState v) -> v != ChatState.CHAT)
                    .take(1);

            final Observable<?> attachDestroy = awaitLifecycle(FragmentLifecycle.DESTROY_VIEW);

            chatState.takeUntil(dialogAttached).subscribe(v -> {
                dialog.dismiss();
            });

            // While the dialog is visible, the margin is max(root height - dialog top + padding,
            // minimum); for example root 1920, top 1200, padding 24 and minimum 100 give 744. When
            // hidden, the minimum is used.
            final int minBottomMargin = getMinBottomMargin();
            final int bottomPadding = resources.getDimensionPixelSize(R.dimen.match_message_list_with_input_margin_bottom);

            keyboardVisible
                    .switchMap(visible -> visible
                            ? dialog.observeTop(rootView).map(top -> Math.max(rootView.getHeight() - top + bottomPadding, minBottomMargin))
                            : Observable.just(minBottomMargin))
                    .takeUntil(attachDestroy)
                    .subscribe(margin -> {
                        ViewGroup.MarginLayoutParams mr = (ViewGroup.MarginLayoutParams) chatView.getLayoutParams();
                        if (mr.bottomMargin != margin) {
                            mr.bottomMargin = margin;
                            chatView.requestLayout();
                            // Moves the list at once so its bottom sits margin above the parent's
                            // bottom, without waiting for the requested layout. For example,
                            // parent 1920, margin 744 and bottom 1920 give an offset of -744. The
                            // list then scrolls to position 0.
                            chatView.offsetTopAndBottom(((View) chatView.getParent()).getHeight() - margin - chatView.getBottom());
                            chatView.scrollToPosition(0);
                        }

                    });

            // Any submit closes the dialog. Only non-empty text is logged and sent, as a TEXT
            // message with a fresh random id.
            dialog.setListener(text -> {
                dialog.dismiss();
                if (!text.isEmpty()) {
                    Analytics.logEvent(getEventCategory(), EventAction.SEND_CHAT);
                    sendChatMessage(text, "TEXT", UUID.randomUUID().toString());
                }
            });

            // Typing changes are sent to the peer while the dialog is attached, and one final
            // false is sent when it detaches.
            Observable.<Boolean>merge(dialog.observeTyping().takeUntil(dialogAttached),
                    dialogAttached.map(o -> false)
            ).subscribe(visible -> sendMessage(new TypingInfo(visible)));
        }
    }

    public Observable<Boolean> keyboardVisibleStream() {
        // Follows the latest dialog's lifecycle stream. Each value is mapped to whether it
        // intersects ATTACH, and the inner stream ends at the first value that intersects DETACH.
        // Until the first dialog opens, the default stream of a single 0 is used.
        return chatInputSubject
                .switchMap(keyboardHeight -> keyboardHeight
                        .takeUntil(FragmentLifecycle.DETACH::intersects)
                        .map(FragmentLifecycle.ATTACH::intersects));
    }

    protected abstract void sendChatMessage(String s, String action, String messageId);

    protected abstract String getMatchId();

    /**
     * Both loading helpers do nothing until onActivityCreated has created loadingDialog.
     */
    protected void showLoading2() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    protected void hideLoading2() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void reportUser() {
        ChatState state = getChatState();
        Logger.logDebug(TAG, "reportUser: " + state);
        // The early return on a set reporting flag means a second tap during an ongoing report is
        // ignored.
        if (videoView == null || reportingSubject.getValue()) {
            return;//flood prevention
        }

        if (state != ChatState.CHAT) {
            EmergencyNotice.handleErrorCode(getActivity(), R.string.error_not_connected, -1);
            return;
        }

        // From here, dismissDialogs sets the reporting flag, which also mutes remote audio through
        // the pipeline in onActivityCreated.
        onReportStarted();

        dismissDialogs();

        final String matchId = getMatchId();

        // zip waits for both the screenshot and the chosen report item. Any capture failure,
        // including the 5-second timeout, becomes null and then a "Capture Failed" error; a valid
        // pair becomes a ReportRequest whose path is uploaded.
        Observable.zip(
                captureScreen().onErrorReturn(v->null),
                selectReport(),
                (path, report) -> {
                    if (path != null && TextUtils.isEmpty(path.first) == false  && TextUtils.isEmpty(path.second) == false) {
                        return new ReportRequest(path.first, path.second, report);
                    } else {
                        throw new RuntimeException("Capture Failed");
                    }
                }
        )
                .observeOn(AppSchedulers.mainScheduler())
                .takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY))
                .subscribe(request -> {
                    (new CallbackFileUploader(appContext, request.path, createCaptureUploader(request))).upload();
                    onReportSent(matchId);
                }, exception -> {
                    Logger.logDebug(TAG, exception.toString());
                    // Only a cancelled report list turns remote video back on and clears the
                    // reporting flag. Any other failure, such as a failed capture, still goes to
                    // onReportSent.
                    if (exception instanceof CancellationException) {
                        setRemoteVideoEnabled(true);
                        onReportCancelled();
                    } else {
                        onReportSent(matchId);
                    }
                });
    }

    protected abstract Consumer<FileInfo> createCaptureUploader(ReportRequest request);

    protected abstract void onReportSent(String matchId);

    /**
     * Clearing the flag allows new reports and unmutes remote audio unless the video flag or extra
     * condition still holds it muted.
     */
    void onReportCancelled() {
        reportingSubject.onNext(false);
        hideLoading2();
    }

    private void dismissDialogs() {
        // Setting the flag blocks repeated reports and mutes remote audio while the loading dialog
        // is shown.
        reportingSubject.onNext(true);
        showLoading2();
    }

    protected Observable<Pair<String, String>> captureScreen() {
        // Asks the video view for a bitmap of the remote picture, saves it, and emits (path,
        // matchId) only if the match is still the one current when the capture was requested. A
        // changed match id is reported and emitted as an error. Exceptions while registering the
        // callback also become errors, and no result within 5000 ms ends in a timeout error. The
        // work is subscribed on the io scheduler.
        return Observable.<Pair<String, String>>create(emitter -> {
            try {
                final String matchId = getMatchId();
                videoView.addRemoteCaptureCallback(bitmap -> {
                    final String path = ScreenshotSaver.saveScreenshot(bitmap);
                    if (TextUtils.equals(matchId, getMatchId())) {
                        emitter.onNext(new Pair<>(path, matchId));
                        emitter.onComplete();
                    } else {
                        IllegalStateException err = new IllegalStateException("캡쳐된 매칭과 match id가 다릅니다." + matchId + "/" + getMatchId());
                        ErrorReporter.report(err);
                        emitter.onError(err);
                    }
                });
            } catch (Throwable error) {
                Logger.logDebugWithThrowable(TAG, "Out of memory error on capture Screen", error);
                emitter.onError(error);
            }
        }).timeout(5000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
    }


    protected abstract ReportItem[] getReportItems();

    protected Observable<ReportItem> selectReport() {
        // Runs on the main scheduler because it builds and shows a dialog. Picking a row emits
        // that item, while Cancel or any dismissal emits a CancellationException. Remote video is
        // hidden while the list is open, and the analytics screen entry is removed on dismiss.
        return Observable.<ReportItem>create(emitter -> {
            int reportScreenSession = Analytics.generateId();
            Analytics.updateScreen(reportScreenSession, ScreenName.POPUP_REPORT);
            final Activity hostActivity = getActivity();

            final ReportItem[] abs = getReportItems();
            AbuseItemAdapter adapter = new AbuseItemAdapter(hostActivity, android.R.layout.select_dialog_item, android.R.id.text1, abs);
            AppDialog dlg = new AppDialog.Builder(hostActivity)
                    .setTitle(R.string.report)
                    .setAdapter(adapter, (di, which) -> {
                        // which is the tapped row, and it indexes abs, the same array given to the
                        // adapter.
                        ReportItem item = abs[which];
                        Analytics.logEvent(getEventCategory(), EventAction.SELECT_REPORT, SelectReport.parse(item.code));
                        emitter.onNext(item);
                    })
                    .setNegativeButton(R.string.cancel, (di, which) -> emitter.onError(new CancellationException("User cancelled"))).create();
            dlg.setOnDismissListener(di -> {
                Analytics.removeEntry(reportScreenSession);
                emitter.onError(new CancellationException("User cancelled"));
            });
            setRemoteVideoEnabled(false);
            dlg.show();
        }).subscribeOn(AppSchedulers.mainScheduler());
    }

    /**
     * Skips the call when no video view was bound.
     */
    void setRemoteVideoEnabled(boolean enabled) {
        if (videoView != null) {
            videoView.setRemoteVideoEnabled(enabled);
        }
    }

    /**
     * Carries the saved screenshot path, the match id from capture time and the chosen item to
     * createCaptureUploader.
     */
    static class ReportRequest {
        final String path;
        protected final String matchId;
        final ReportItem report;

        ReportRequest(String path, String matchId, ReportItem report) {
            this.path = path;
            this.matchId = matchId;
            this.report = report;
        }
    }

    static class ReportItem {
        final String code;
        public final String label;
        public final String value;
        public final int index;

        ReportItem(String code, String label, String value, Integer index) {
            this.code = code;
            this.label = label;
            this.value = value;
            this.index = index;
        }

        @Override
        public String toString() {
            // Returns the label as the item's text form.
            return label;
        }
    }

    protected abstract boolean isPeerTextChatSupported();

    protected void onReportStarted() {
    }

    public void showOverlayWithCallback(View statsView, Observable<?> detached, Runnable callback) {
        // A tap clears the welcome-message flag if set, toggles the video-enabled flag and then
        // runs the optional callback.
        statsView.setOnClickListener(v -> {
            MatchViewModel vm = getMatchState();
            if (vm.getShowWelcomeMessage()) {
                vm.setShowWelcomeMessage(false);
            }
            setVideoEnabled(!isVideoEnabled());
            if (callback != null) {
                callback.run();
            }
        });

        //handle visibility
        //toggle chat
        //keypress
        //keyboard
        Observable.combineLatest(
                chatVisibleStream(),
                Observable.merge(keyVolumeObservable(), Observable.just(0)),
                keyboardVisibleStream(),
                (videoEnabled, s, hasKeyboard) -> {
                    // An open keyboard hides the overlay outright. Otherwise an enabled video flag
                    // keeps it visible, and a disabled one shows it for a limited time.
                    if (hasKeyboard) {
                        return Observable.just(View.INVISIBLE);
                    } else {
                        if (videoEnabled) {
                            return Observable.just(View.VISIBLE);
                        } else {
                            // Shows the overlay now, then after 3000 ms fades it over 200 ms and
                            // sets it INVISIBLE. Any new key press, settings change or flag change
                            // re-emits, and switchMap cancels the pending countdown and starts it
                            // again.
                            Completable wait = Completable.timer(3000, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler());
                            Completable vanish = AnimatorExtKtKt.toCompletable(ObjectAnimator.ofFloat(statsView, View.ALPHA, 1f, 0f).setDuration(200), false);
                            return Observable.just(View.VISIBLE).concatWith(wait.andThen(vanish).andThen(Observable.just(View.INVISIBLE)));
                        }
                    }
                }
        ).switchMap(visibility -> visibility)
                .takeUntil(Observable.ambArray(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW), detached))
                .subscribe(visible -> {
                    // The fade leaves alpha at 0, so it is reset to 1 for each new visibility.
                    statsView.setAlpha(1f);
                    statsView.setVisibility(visible);
                });
    }

    public MatchViewModel getMatchState() {
        return getState(MatchViewModel.class);
    }
}
