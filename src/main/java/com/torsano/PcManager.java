/*
 * Wraps one WebRTC peer connection for a two-party call: public methods queue work on a
 * single-thread executor, so tasks run one at a time in the order they were queued, and most
 * listener callbacks are posted back to the main thread through a Handler. The instance must be
 * constructed on the main thread, and initialize must be queued before createConnection or
 * startConnection so that the shared factory, video source and ICE server list exist. A static,
 * reference-counted factory and audio source are shared across instances and released when the
 * last instance is disposed. SDP and ICE callbacks compare the connection they belong to with the
 * current one, both on arrival and again on the executor, so events from a replaced or disposed
 * connection are dropped.
 */
package com.torsano;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramezo.api.dto.IceServerInfo;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.torsano.android.R;
import com.torsano.capture.CameraCapturer;
import com.torsano.capture.SdpUtils;
import com.torsano.common.callback.AudioRouteManager;
import com.torsano.event.StatusEvent;
import com.torsano.util.ErrorReporter;
import com.torsano.util.JsonUtils;
import com.torsano.util.Logger;
import com.torsano.util.ServersInfoCache;
import com.torsano.video.WebrtcVideoView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * 작업 스레드에서만 작동하는 {@link PcManager} 실행기. 내부 상태를 체크하여 현재 작업이 유효한지 판단합니다.
 * UI 스레드에서의 인터페이스 콜백이 필요할 경우 Handler에 작업을 전달하여 UI 스레드에서 실행됩니다.
 */
public class PcManager implements CameraCapturer.CaptureSizeListener {

    private final static String TAG = PcManager.class.getSimpleName();

    /**
     * Counts initializeInternal calls not yet matched by disposeInternal, guarded by the class
     * lock; when it falls back to 0 the shared audio source and factory are disposed and set to
     * null, so the next initialize builds new ones.
     */
    private static int factoryRefCount = 0;
    private static PeerConnectionFactory peerConnectionFactory;
    private static AudioSource audioSource;
    /**
     * Serializes createDtlsCertificate calls across all instances, since several managers may
     * initialize at once.
     */
    private static final Object dtlsLock = new Object();

    private final PcListener listener;
    private final ReconnectPolicy reconnectPolicy;
    private CameraCapturer capturer;
    private VideoSource videoSource;
    private PeerConnection peerConnection;
    private List<PeerConnection.IceServer> iceServers;
    /**
     * Overwritten by startConnection; a null value turns off the bandwidth rewrite of both local
     * and remote SDP.
     */
    private Integer maxBandwidth = 1000;
    private VideoTrack localVideoTrack;

    /**
     * Desired mute state for remote audio; read and written from the caller's thread and from
     * executor tasks, and applied to the first audio track of any stream that arrives later in
     * onAddStream.
     */
    private final AtomicBoolean audioMuted = new AtomicBoolean(false);
    private MediaStream remoteStream;
    private final WebrtcVideoView remoteView;
    /**
     * Pending 5-second candidate check for the current local description, guarded by timeoutLock
     * together with cancelCandidateTimeout.
     */
    private io.reactivex.disposables.Disposable candidateTimeout;
    private final Object timeoutLock = new Object();
    /**
     * Reset to false whenever the timer is scheduled and set by onIceCandidate according to the
     * candidate type found in each line.
     */
    private boolean hasLocalCandidate = false;
    private boolean hasSrflxCandidate = false;
    private boolean hasRelayCandidate = false;

    /**
     * Changed only through setState, which notifies onStateChanged; see the enum for the
     * transitions.
     */
    private State state;
    /**
     * While non-null, incoming remote candidates are buffered here instead of being added to the
     * connection; it is created in startConnection and set to null once drained or on stop, after
     * which candidates go straight to the connection.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates;
    private MediaConstraints sdpConstraints;
    /**
     * Lets postToSignalingThread run a callback inline when it is already on the main thread
     * instead of posting it.
     */
    private final Thread uiThread;
    private final Handler uiHandler;
    /**
     * Both initLatch and initSubject mark that initializeInternal has finished; awaitInitialized
     * checks the subject first and falls back to waiting on the latch.
     */
    private final CountDownLatch initLatch;
    /**
     * Single thread, so all *Internal methods and the observer work they hand off never overlap
     * and run in submission order.
     */
    private ExecutorService executor;
    private io.reactivex.subjects.BehaviorSubject<Boolean> initSubject;

    /**
     * Transitions: DISCONNECTED to INITIATING (we offer) or WAITING (peer offers) in
     * startConnection; to CONNECTED when ICE connects; to RECONNECTING when the reconnect policy
     * allows it; DISCONNECTING then DISCONNECTED in stop; and DISCONNECTED directly when ICE
     * disconnects or fails.
     */
    public enum State {
        DISCONNECTED,
        INITIATING,
        WAITING,
        CONNECTED,
        RECONNECTING,
        DISCONNECTING,
    }

    /**
     * Most methods are called on the main thread through postToSignalingThread; onSignalingMessage
     * is called on the WebRTC callback thread for SDP and on the executor for candidates, and
     * onLocalVideoReady on whichever thread calls addLocalRenderer.
     */
    public interface PcListener {
        void onReady();

        void onConnecting();

        void onStopped();

        /**
         * Called just before the state becomes CONNECTED; the flag is true when the previous state
         * was RECONNECTING.
         */
        void onReconnecting(boolean wasReconnecting);

        void onDisconnected();

        void onLocalVideoReady();

        void onSignalingMessage(JSONObject signalingMessage);

        void onSdpCreateError(String description, Throwable error);

        void onSdpSetError(String description, Throwable error);

        void onStateChanged(State oldState, State newState);
    }

    /**
     * Consulted by the connection observer when it asks whether to reconnect; returning true moves
     * the manager to RECONNECTING.
     */
    public interface ReconnectPolicy {
        boolean isReconnectAllowed();
    }

    /**
     * Throws IllegalStateException when not called on the main thread, because the main thread is
     * captured as the target for listener callbacks; the offer constraints ask to receive both
     * audio and video.
     */
    public PcManager(PcListener listener, ReconnectPolicy reconnectPolicy, CameraCapturer capturer, WebrtcVideoView remoteView) {
        this.listener = listener;
        this.reconnectPolicy = reconnectPolicy;
        this.capturer = capturer;
        this.remoteView = remoteView;

        this.state = State.DISCONNECTED;

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Logger.logWarning(TAG, "NOT ON UI THREAD!");
            throw new IllegalStateException();
        }

        uiThread = Thread.currentThread();
        uiHandler = new Handler(Looper.getMainLooper());
        initSubject = io.reactivex.subjects.BehaviorSubject.createDefault(false);
        initLatch = new CountDownLatch(1);

        sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

        executor = Executors.newSingleThreadExecutor();
    }

    public State getState() {
        return state;
    }

    /**
     * Returns true at once if initialization already finished, otherwise blocks the caller for up
     * to 15 seconds; returns false on timeout or if the wait is interrupted.
     */
    public boolean awaitInitialized() {
        if (initSubject.getValue()) {
            return true;
        }
        try {
            return initLatch.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * onReady is posted in the same executor task, so it always follows the completed
     * initializeInternal.
     */
    public void initialize(final IceServerInfo[] iceServerInfos) {
        runOnExecutor(() -> {
            initializeInternal(iceServerInfos);
            postToSignalingThread(listener::onReady);
        });
    }

    /**
     * Creates the shared factory and audio source on first use, then this instance's video source,
     * ICE server list and DTLS certificate, and finally the local preview track; each call
     * increments the shared reference count that disposeInternal decrements.
     */
    synchronized private void initializeInternal(final IceServerInfo[] iceServerInfos) {
        Logger.logVerbose(TAG, "initialize() iceServerInfos: " + Arrays.toString(iceServerInfos));
        synchronized (PcManager.class) {
            if (peerConnectionFactory == null) {
                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                options.disableNetworkMonitor = true;
                // 0x10: loopback 어댑터 무시
                options.networkIgnoreMask |= 0x10;
                peerConnectionFactory = new PeerConnectionFactory(options);
                audioSource = peerConnectionFactory.createAudioSource(new MediaConstraints());
            }
            factoryRefCount++;
        }

        Logger.logDebug(TAG, "Creating local video source...");
        // Per-instance video source fed by the capturer; createLocalStream and addLocalRenderer
        // both build tracks from it.
        videoSource = peerConnectionFactory.createVideoSource(capturer);

        buildIceServers(iceServerInfos);

        // The result of certificate creation is only logged; initialization continues either way.
        synchronized (dtlsLock) {
            // RSA 방식 인증서 생성 시도
            if (PeerConnection.createDtlsCertificate(PeerConnection.KeyType.RSA)) {
                Logger.logDebug(TAG, "DTLS certificate created");
            } else {
                Logger.logDebug(TAG, "Fail to create DTLS certificate");
            }
        }

        // Waiters in awaitInitialized are released here, before the local preview track is
        // created.
        initSubject.onNext(true);
        initLatch.countDown();

        addLocalRenderer();
    }

    /**
     * Queued behind any pending work; the new list is read only when createPeerConnection builds
     * its configuration, so a connection that already exists keeps its servers.
     */
    public void updateIceServers(final IceServerInfo[] iceServerInfos) {
        runOnExecutor(() -> {
            buildIceServers(iceServerInfos);
        });
    }

    /**
     * Replaces the list with one entry per distinct URI, keeping the first occurrence and the
     * input order; for example two entries for the same TURN URI with different credentials
     * followed by one STUN URI yield two servers, the TURN one with the first credentials. An
     * empty array gives an empty list.
     */
    private void buildIceServers(final IceServerInfo[] iceServerInfos) {
        Set<String> iceUris = new HashSet<>();
        iceServers = new ArrayList<>();
        for (IceServerInfo info : iceServerInfos) {
            String uri = info.getUri();
            if (iceUris.add(uri)) {
                PeerConnection.IceServer iceServer = new PeerConnection.IceServer(uri, info.getUsername(), info.getPassword());
                iceServers.add(iceServer);
            }
        }
    }

    /**
     * Queued, so it runs after every task submitted before it.
     */
    public void dispose() {
        runOnExecutor(this::disposeInternal);
    }

    /**
     * Tears down in order: connection, preview track, capturer and video source, then the shared
     * audio source and factory only if this was the last initialized instance, so tracks and
     * sources are released before the factory that made them.
     */
    synchronized private void disposeInternal() {
        Logger.logVerbose(TAG, "dispose()");

        disposePeerConnection();

        if (localVideoTrack != null) {
            Logger.logDebug(TAG, "dispose mirror Video Track");
            localVideoTrack.dispose();
            localVideoTrack = null;
        }

        if (capturer != null) {
            Logger.logDebug(TAG, "dispose capturer");
            capturer.dispose();
            capturer = null;
        }

        if (videoSource != null) {
            Logger.logDebug(TAG, "dispose local video source");
            videoSource.dispose();
            videoSource = null;
        }
        synchronized (PcManager.class) {
            factoryRefCount--;
            if (factoryRefCount == 0) {
                if (audioSource != null) {
                    Logger.logDebug(TAG, "dispose local audio source");
                    audioSource.dispose();
                    audioSource = null;
                }
                if (peerConnectionFactory != null) {
                    Logger.logDebug(TAG, "dispose factory");
                    peerConnectionFactory.dispose();
                    peerConnectionFactory = null;
                }
            }
        }
    }

    public void createConnection(boolean lowCostNetwork) {
        runOnExecutor(() -> createConnectionInternal(lowCostNetwork));
    }

    /**
     * Does nothing unless the manager is DISCONNECTED with no existing connection; if initialize
     * has not run yet the factory is null and no connection is created.
     */
    private void createConnectionInternal(Boolean lowCostNetwork) {
        Logger.logDebug(TAG, "createConnectionInternal()");
        if (state != State.DISCONNECTED || peerConnection != null) {
            Logger.logDebug(TAG, "DISCONNECTED가 아닌 상태에서 create()가 호출되어 무시합니다. state: " + state + " hasPc: " + (peerConnection != null));
            return;
        }

        if (peerConnectionFactory != null) {
            // Passes false for the high-definition video constraint and uses the caller's low-cost
            // flag to limit candidate networks.
            createPeerConnection(false, false, true, lowCostNetwork);
        }
    }

    /**
     * Resets the candidate flags and starts a 5-second RxJava timer, which fires on a scheduler
     * thread rather than the executor. If the same connection is still current when it fires, a
     * missing relay candidate triggers a refetch of the ICE servers, and a missing srflx and relay
     * candidate increments noCandidateCount and posts a network error status event. onIceCandidate
     * cancels the timer once both srflx and relay have been seen.
     */
    private void scheduleCandidateTimeout(final WeakReference<PeerConnection> pc) {
        synchronized (timeoutLock) {
            hasLocalCandidate = false;
            hasSrflxCandidate = false;
            hasRelayCandidate = false;
            candidateTimeout = io.reactivex.Observable.timer(5, TimeUnit.SECONDS).subscribe(tick -> {
                if (pc.get() == peerConnection) {
                    StringBuilder sb = new StringBuilder("No");
                    if (!hasLocalCandidate) {
                        sb.append("Local");
                    }
                    if (!hasSrflxCandidate) {
                        sb.append("Srflx");
                    }
                    if (!hasRelayCandidate) {
                        sb.append("Relay");
                    }
                    sb.append("CandidateAfter5Seconds");
                    if (!hasRelayCandidate) {
                        fetchServersAndRetry();
                    }
                    if ((!hasSrflxCandidate) && (!hasRelayCandidate)) {
                        noCandidateCount++;
                        EventBus.getDefault().post(new StatusEvent(R.string.error_network, 100));
                    }
                }
            }, Throwable::printStackTrace);
        }
    }

    /**
     * Fetches fresh server info and queues updateIceServers with it, which affects only
     * connections created afterwards; a failed fetch leaves the current list unchanged.
     */
    private void fetchServersAndRetry() {
        ServersInfoCache.fetchServersInfo().subscribe(serversInfo -> {
            updateIceServers(serversInfo.getIceServers());
        }, e -> {
            // 실패는 무시합니다.
        });
    }

    /**
     * Safe to call repeatedly; it clears the field so a second call finds nothing to dispose.
     */
    private void cancelCandidateTimeout() {
        synchronized (timeoutLock) {
            if (candidateTimeout != null) {
                candidateTimeout.dispose();
                candidateTimeout = null;
            }
        }
    }

    /**
     * disableRedUlpfec is assigned on the caller's thread right away, so SDP rewrites in tasks
     * already queued also see the new value.
     */
    public void startConnection(final boolean isInitiator, final Integer maxBandwidth, boolean disableRedUlpfec) {
        this.disableRedUlpfec = disableRedUlpfec;
        runOnExecutor(() -> startConnectionInternal(isInitiator, maxBandwidth));
    }

    /**
     * Offerer flow: createOffer, onCreateSuccess sends and sets the offer, then onRemoteSdp sets
     * the answer and onSetSuccess drains candidates. Answerer flow: WAITING until onRemoteSdp sets
     * the offer, onSetSuccess creates an answer, onCreateSuccess sends and sets it, and the second
     * onSetSuccess drains candidates.
     */
    private void startConnectionInternal(boolean isInitiator, final Integer maxBandwidth) {
        Logger.logDebug(TAG, "startConnectionInternal()" + " isInitiator: " + isInitiator + ", maxBandwidth: " + (maxBandwidth != null ? maxBandwidth : "null") + ", disableRedUlpfec: " + disableRedUlpfec);

        // A mismatch is reported and surfaced to the listener as an SDP create error; the check
        // below still has to return.
        checkState(State.DISCONNECTED);
        if (state != State.DISCONNECTED) {
            Logger.logDebug(TAG, "DISCONNECTED가 아닌 상태에서 start()가 호출되어 무시합니다.");
            return;
        }

        // Falls back to a connection without the low-cost network limit when createConnection was
        // never called.
        if (peerConnection == null) {
            Logger.logDebug(TAG, "createConnection을 호출하지 않고 startConnection이 호출되었습니다.");
            createConnectionInternal(false);
        }
        if (peerConnection.isDisposed()) {
            Logger.logError(TAG, "PeerConnection에 문제가 있습니다");
            return;
        }

        this.maxBandwidth = maxBandwidth;

        // Buffers remote candidates that may arrive before the remote description is set;
        // onSetSuccess drains them later.
        if (queuedRemoteCandidates == null) {
            queuedRemoteCandidates = new LinkedList<>();
        }

        if (isInitiator) {
            // 우리가 offer를 내릴 경우
            setState(State.INITIATING);
            Logger.logInfo(TAG, "createOffer sdpMediaConstraints: " + sdpConstraints);
            peerConnection.createOffer(new SdpObserverImpl(peerConnection), sdpConstraints);
        } else {
            // 상대가 offer를 내릴 경우
            setState(State.WAITING);
        }
    }

    public void stop() {
        runOnExecutor(this::stopInternal);
    }

    /**
     * When already DISCONNECTED (for example after ICE failure) it still disposes any leftover
     * connection, which createConnection needs because it refuses to run while a connection
     * exists.
     */
    private void stopInternal() {
        Logger.logDebug(TAG, "stop()");
        if (state == State.DISCONNECTED) {
            Logger.logDebug(TAG, "이미 stop()을 호출하였습니다");
            disposePeerConnection();
            return;
        }
        // Entering DISCONNECTING first makes isConnectionUsable reject callbacks while the
        // connection is being torn down.
        setState(State.DISCONNECTING);
        remoteStream = null;

        disposePeerConnection();
        queuedRemoteCandidates = null;

        setState(State.DISCONNECTED);

        // Posted only after the state is DISCONNECTED, so the listener sees onStateChanged before
        // onStopped.
        postToSignalingThread(listener::onStopped);
    }

    /**
     * Notifies onLocalVideoReady on the calling thread, then creates the preview track once and
     * reuses it on later calls; it needs the factory and video source from initialize. The preview
     * track is separate from the track sent in the local stream, though both read the same video
     * source.
     */
    public void addLocalRenderer() {
        listener.onLocalVideoReady();
        Logger.logDebug(TAG, "add renderer to local video track");
        if (localVideoTrack == null) {
            Logger.logDebug(TAG, "create local video track");
            localVideoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv1", videoSource);
            localVideoTrack.addRenderer(remoteView.createLocalRenderer());
        }
    }

    public void onRemoteCandidate(final JsonNode node) {
        runOnExecutor(() -> onRemoteCandidateInternal(node));
    }

    /**
     * Expects string id, integer label and string candidate fields; a message missing any of them
     * is logged and dropped.
     */
    private void onRemoteCandidateInternal(final JsonNode node) {
        if (!isConnectionUsable(peerConnection)) {
            Logger.logWarning(TAG, "onRemoteCadidate is ignored");
            // 취소되었거나 disconnected인 경우 onRemoteCandidate 무시.
            return;
        }

        IceCandidate candidate;
        try {
            candidate = new IceCandidate(JsonUtils.getRequiredString(node, "id"), JsonUtils.getRequiredInt(node, "label"), JsonUtils.getRequiredString(node, "candidate"));
        } catch (JsonMappingException e) {
            Logger.logWarning(TAG, "해석할 수 없는 Candidate를 받았습니다. 무시합니다.");
            return;
        }

        if (queuedRemoteCandidates != null) {
            queuedRemoteCandidates.add(candidate);
        } else {
            Logger.logDebug(TAG, "addIceCandidate: " + candidate);
            peerConnection.addIceCandidate(candidate);
        }
    }

    public void onRemoteSdp(final JsonNode node) {
        runOnExecutor(() -> onRemoteSdpInternal(node));
    }

    /**
     * Only the first remote description per connection is accepted. The remote SDP is rewritten
     * the same way as the local one: iSAC preferred, RED and ULPFEC optionally stripped, and video
     * bandwidth capped when maxBandwidth is set. The type string is parsed with
     * SessionDescription.Type.fromCanonicalForm.
     */
    private void onRemoteSdpInternal(final JsonNode node) {
        if (!isConnectionUsable(peerConnection)) {
            Logger.logWarning(TAG, "onSDP is ignored");
            // 이미 취소되었거나 disconnected된 경우 onSdp 무시.
            return;
        }

        if (peerConnection.getRemoteDescription() != null) {
            Logger.logWarning(TAG, "이미 remote description이 있는 상태에서 SDP를 받았습니다!");
            return;
        }

        String type, sdp;
        try {
            type = JsonUtils.getRequiredString(node, "type");
            sdp = JsonUtils.getRequiredString(node, "sdp");
        } catch (JsonMappingException e) {
            Logger.logWarning(TAG, "해석할 수 없는 SDP를 받았습니다. 무시합니다.");
            return;
        }

        Logger.logDebug(TAG, "onSdp() type: " + type);
        Logger.logVerbose(TAG, "onSdp remote sdp =" + SdpUtils.removeLineBreaks(sdp));
        sdp = SdpUtils.preferIsacCodec(sdp);
        if (disableRedUlpfec) {
            sdp = SdpUtils.removeDefaultCodec(SdpUtils.removeRedCodec(sdp));
        }

        if (maxBandwidth != null) {
            sdp = SdpUtils.setVideoBandwidth(sdp, maxBandwidth);
        }
        Logger.logVerbose(TAG, "onSdp modified remote sdp =" + SdpUtils.removeLineBreaks(sdp));

        SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdp);
        Logger.logDebug(TAG, "sessionDescription: " + sessionDescription);
        peerConnection.setRemoteDescription(new SdpObserverImpl(peerConnection), sessionDescription);
    }

    public void stopCapture() {
        runOnExecutor(this::stopCaptureInternal);
    }

    /**
     * Does nothing when there is no capturer or it is not running; an interrupt while stopping is
     * only printed.
     */
    private void stopCaptureInternal() {
        if (capturer != null && capturer.isStarted()) {
            Logger.logDebug(TAG, "stopping capturer");
            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void restartCapture() {
        runOnExecutor(this::restartCaptureInternal);
    }

    /**
     * Does nothing when there is no capturer or it is already running; this manager is registered
     * as the size listener.
     */
    private void restartCaptureInternal() {
        if (capturer != null && !capturer.isStarted()) {
            Logger.logDebug(TAG, "restarting capturer");
            // 720p로 시작하고 capture size change listener에서 360p로 전환
            capturer.startCaptureWithListener(1280, 720, 30, this);
        }
    }

    /**
     * When the camera reports 1280x720, the video source is asked to output 640x360 at 30 fps; any
     * other size leaves the output format unchanged.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        if (width == 1280 && height == 720) {
            videoSource.adaptOutputFormat(640, 360, 30);
        }
    }

    /**
     * compareAndSet succeeds only when the value actually flips, so a repeated call with the same
     * value queues nothing. The queued task rechecks the flag to drop superseded requests: for
     * mute then unmute in quick succession, the first task sees false and returns, and the second
     * re-enables the track. With no remote stream yet, onAddStream applies the stored value.
     */
    public void setRemoteAudioMuted(boolean saveBattery) {
        boolean changed = audioMuted.compareAndSet(!saveBattery, saveBattery);
        if (changed) {
            runOnExecutor(() -> {
                if (audioMuted.get() != saveBattery) {
                    return;
                }
                MediaStream stream = remoteStream;
                LinkedList<AudioTrack> tracks;
                if (stream == null || ((tracks = stream.audioTracks) == null || tracks.isEmpty())) {
                    return;
                }
                AudioTrack audioTrack = tracks.get(0);
                if (saveBattery && audioTrack.enabled()) {
                    Logger.logDebug(TAG, "remote audioTrack disabled");
                    audioTrack.setEnabled(false);
                } else if (!saveBattery && !audioTrack.enabled()) {
                    Logger.logDebug(TAG, "remote audioTrack enabled");
                    audioTrack.setEnabled(true);
                }
            });
        }
    }

    /**
     * UI 스레드에서 실행하는 콜백
     */
    private void postToSignalingThread(Runnable runnable) {
        if (Thread.currentThread() != uiThread) {
            uiHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Both notify methods hop to the main thread; a null manager is ignored.
     */
    public void notifyStarted(AudioRouteManager audioRouteManager) {
        postToSignalingThread(() -> {
            if (audioRouteManager != null) {
                audioRouteManager.checkManager();
            }
        });
    }

    public void notifyStopped(AudioRouteManager audioRouteManager) {
        postToSignalingThread(() -> {
            if (audioRouteManager != null) {
                audioRouteManager.resetSpeakerphone();
            }
        });
    }

    private void runOnExecutor(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Does not throw or return anything; callers must check the state themselves after calling it.
     */
    private void checkState(State expectedState) {
        if (state != expectedState) {
            ErrorReporter.report("managerState: " + state + ", expected: " + expectedState);
            postToSignalingThread(() -> listener.onSdpCreateError("managerState: " + state + ", expected: " + expectedState, new IllegalStateException()));
        }
    }

    /**
     * Setting the same state again does nothing and sends no notification; the lambda captures the
     * old and new values so the listener gets this transition even if state changes again first.
     */
    private void setState(State newState) {
        if (state != newState) {
            State oldState = state;
            state = newState;
            Logger.logDebug(TAG, "oldState: " + oldState + " -> newState: " + newState);
            postToSignalingThread(() -> listener.onStateChanged(oldState, newState));
        }
    }

    /**
     * Bound to one connection; every callback compares it with the current connection and drops
     * results for one that was replaced or disposed. The same instance serves create and set
     * calls, and the answer is created with it too.
     */
    private class SdpObserverImpl implements SdpObserver {
        final PeerConnection connection;

        private SdpObserverImpl(PeerConnection pc) {
            connection = pc;
        }

        /**
         * Runs on the WebRTC callback thread. The created SDP is rewritten (iSAC preferred, empty
         * patterns stripped, RED and ULPFEC optionally removed, bandwidth capped), sent to the
         * peer, and then applied locally on the executor with the candidate timer started just
         * before setLocalDescription.
         */
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            if (peerConnection != connection) {
                Logger.logWarning(TAG, "onCreateSuccess ignored because peerconnection is not matched");
                return;
            }
            Logger.logVerbose(TAG, "onCreateSuccess raw local sdp=" + SdpUtils.removeLineBreaks(origSdp.description));
            SessionDescription.Type type = origSdp.type;
            String sdp = SdpUtils.preferIsacCodec(origSdp.description);
            sdp = SdpUtils.stripEmptyPattern(sdp);

            if (disableRedUlpfec) {
                sdp = SdpUtils.removeDefaultCodec(SdpUtils.removeRedCodec(sdp));
            }

            if (maxBandwidth != null) {
                sdp = SdpUtils.setVideoBandwidth(sdp, maxBandwidth);
            }

            Logger.logVerbose(TAG, "onCreateSuccess modified local sdp=" + SdpUtils.removeLineBreaks(sdp));
            final SessionDescription sessionDescription = new SessionDescription(type, sdp);

            Logger.logDebug(TAG, "Sending " + sessionDescription.type);
            JSONObject json = new JSONObject();
            SdpUtils.putJsonValue(json, "type", sessionDescription.type.canonicalForm());
            SdpUtils.putJsonValue(json, "sdp", sessionDescription.description);
            // Sent directly from the WebRTC callback thread, before the description is applied
            // locally.
            listener.onSignalingMessage(json);
            runOnExecutor(() -> {
                if (peerConnection != connection) {
                    Logger.logWarning(TAG, "onCreateSuccess ignored because peerconnection is not matched in bg thread");
                    return;
                }

                if (!isConnectionUsable(connection)) {
                    Logger.logWarning(TAG, "onCreateSuccess ignored in bg thread");
                    return;
                }
                scheduleCandidateTimeout(new WeakReference<>(peerConnection));
                connection.setLocalDescription(SdpObserverImpl.this, sessionDescription);
            });
        }

        /**
         * Fires after both setLocalDescription and setRemoteDescription; the manager state decides
         * which step comes next.
         */
        @Override
        public void onSetSuccess() {
            if (peerConnection != connection) {
                Logger.logWarning(TAG, "onSetSuccess ignored because peerconnection is not matched");
                return;
            }
            runOnExecutor(() -> {
                if (peerConnection != connection) {
                    Logger.logWarning(TAG, "onSetSuccess ignored because peerconnection is not matched in bg thread");
                    return;
                }
                if (!isConnectionUsable(connection)) {
                    Logger.logWarning(TAG, "onSetSuccess ignored in bg thread");
                    return;
                }
                // onSetSuccess는 setRemoteDescription, setLocalDescription에서 모두 호출
                Logger.logDebug(TAG, "onSetSuccess managerState: " + state);
                switch (state) {
                    case INITIATING:
                        // 이 시점에서 peerConnection에서 remote description이 설정되어 있다면 candidate를 채웁니다.
                        if (connection.getRemoteDescription() != null) {
                            drainQueuedCandidates();
                        }
                        break;

                    case WAITING:
                        if (connection.getLocalDescription() == null) {
                            // We've just set the remote offer, and we don't have a local answer yet, so let's create one.
                            Logger.logInfo(TAG, "Creating answer");
                            connection.createAnswer(this, sdpConstraints);
                        } else {
                            // Answer if already set, it means we've just set answer.
                            drainQueuedCandidates();
                        }
                        break;
                    case DISCONNECTING:
                    case DISCONNECTED:
                        Logger.logInfo(TAG, "이미 peerconnection을 종료하는 중입니다. SDP 세팅 결과를 무시합니다.");
                        break;

                    // No action is taken once the connection is up.
                    case CONNECTED:
                        break;

                    // Among the enum values, only RECONNECTING reaches this branch.
                    default:
                        Logger.logWarning(TAG, "onSetSuccess BAD managerState: " + state);
                        ErrorReporter.report("onSetSuccess BAD managerState: " + state);
                        break;
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {
            if (peerConnection != connection) {
                Logger.logWarning(TAG, "onCreateFailure ignored because peerconnection is not matched in bg thread");
                return;
            }
            postToSignalingThread(() -> {
                if (peerConnection != connection) {
                    Logger.logWarning(TAG, "onCreateFailure ignored because peerconnection is not matched");
                    return;
                }
                listener.onSdpCreateError("createSDP error: " + error, new RuntimeException("createSDP error: " + error));
            });
        }

        @Override
        public void onSetFailure(final String error) {
            if (peerConnection != connection) {
                Logger.logWarning(TAG, "onSetFailure ignored because peerconnection is not matched in bg thread");
                return;
            }
            postToSignalingThread(() -> {
                if (peerConnection != connection) {
                    Logger.logWarning(TAG, "onSetFailure ignored because peerconnection is not matched");
                } else {
                    listener.onSdpSetError("setSDP error: " + error, new RuntimeException("setSDP error: " + error));
                }
            });
        }

        /**
         * Runs on the executor; adds every buffered candidate, then sets the queue to null so
         * later candidates go straight to the connection. A second drain finds null and is
         * reported instead.
         */
        private void drainQueuedCandidates() {
            if (queuedRemoteCandidates == null) {
                ErrorReporter.report("drainRemoteCandidates() queuedRemoteCandidates is null");
                return;
            }
            for (IceCandidate iceCandidate : queuedRemoteCandidates) {
                Logger.logVerbose(TAG, "addIceCandidate: " + iceCandidate);
                connection.addIceCandidate(iceCandidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    /**
     * Configures an RSA certificate, max-bundle, required RTCP mux, no TCP candidates, a candidate
     * pool of 1 and no CPU adaptation, with the candidate network policy set to LOW_COST only when
     * asked. The observer must exist before the connection, so it receives the connection
     * reference right after creation.
     */
    private void createPeerConnection(Boolean videoCallEnabled, boolean dataChannelEnabled, boolean videoFlexfecEnabled, boolean lowCostNetwork) {
        Logger.logDebug(TAG, "createPeerConnection");

        final MediaConstraints peerConnectionConstraints = new MediaConstraints();
        peerConnectionConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        if (videoCallEnabled != null) {
            peerConnectionConstraints.optional.add(new MediaConstraints.KeyValuePair("hpHighDefinitionVideo", Boolean.toString(videoCallEnabled)));
        }

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);

        rtcConfig.keyType = PeerConnection.KeyType.RSA;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.iceCandidatePoolSize = 1;
        rtcConfig.enableCpuAdaptation = false;

        if (lowCostNetwork) {
            rtcConfig.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.LOW_COST;
        }

        PeerConnectionObserver connectionObserver = new PeerConnectionObserver();
        peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, peerConnectionConstraints, connectionObserver);
        connectionObserver.setPeerConnection(peerConnection);
        MediaStream stream = createLocalStream();
        peerConnection.addStream(stream);
    }

    /**
     * Each call makes new audio and video tracks from the per-instance video source and the shared
     * audio source, labelled ARDAMS with track ids ARDAMSv0 and ARDAMSa0.
     */
    private MediaStream createLocalStream() {
        String streamLabel = "ARDAMS";
        MediaStream localStream = peerConnectionFactory.createLocalMediaStream(streamLabel);
        Logger.logDebug(TAG, "create video track");
        Logger.logDebug(TAG, "create local video track");
        VideoTrack videoTrack = peerConnectionFactory.createVideoTrack(streamLabel + "v0", videoSource);
        AudioTrack audioTrack;
        Logger.logDebug(TAG, "create local audio track");
        audioTrack = peerConnectionFactory.createAudioTrack(streamLabel + "a0", audioSource);
        Logger.logDebug(TAG, "add track");
        localStream.addTrack(videoTrack);
        localStream.addTrack(audioTrack);
        return localStream;
    }

    /**
     * Clearing the field makes callbacks still in flight for this connection fail their identity
     * check; the candidate timer is cancelled even when there was no connection.
     */
    private void disposePeerConnection() {
        if (peerConnection != null) {
            Logger.logDebug(TAG, "dispose peer connection");
            peerConnection.dispose();
            peerConnection = null;
        }

        cancelCandidateTimeout();
    }

    /**
     * Keeps its own reference to the connection it observes, which shadows the outer field, so the
     * outer one is reached through PcManager.this.
     */
    private class PeerConnectionObserver implements PeerConnection.Observer {
        private final String TAG = PeerConnectionObserver.class.getSimpleName();
        private PeerConnection peerConnection;

        private PeerConnectionObserver() {
        }

        private void setPeerConnection(PeerConnection peerConnection) {
            this.peerConnection = peerConnection;
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signallingState) {
        }

        /**
         * CONNECTED or COMPLETED moves to CONNECTED once, notifying onReconnecting first, so
         * COMPLETED after CONNECTED adds nothing. DISCONNECTED or FAILED clears the remote stream
         * and, on the main thread, notifies onDisconnected and sets DISCONNECTED once. The
         * connection is not disposed here, so stop must run before createConnection can build a
         * new one.
         */
        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceState) {
            if (PcManager.this.peerConnection != this.peerConnection) {
                Logger.logWarning(TAG, "onIceConnectionChange ignored because peerconnection is not matched");
                return;
            }
            Logger.logDebug(TAG, "PeerConnection IceConnectionState: " + iceState.name());
            runOnExecutor(() -> {
                if (PcManager.this.peerConnection != this.peerConnection) {
                    Logger.logWarning(TAG, "onIceConnectionChange ignored because peerconnection is not matched in bg thread");
                    return;
                }
                switch (iceState) {
                    case CONNECTED:
                    case COMPLETED:
                        if (getState() != State.CONNECTED) {
                            // 연결 또는 재연결 성공
                            State oldState = getState();
                            postToSignalingThread(() -> listener.onReconnecting(oldState == State.RECONNECTING));
                            setState(State.CONNECTED);
                        }
                        break;
                    case DISCONNECTED:
                    case FAILED:
                        remoteStream = null;
                        postToSignalingThread(() -> {
                            Logger.logDebug(TAG, "상대방과의 PeerConnection이 끊어졌습니다");
                            if (getState() != State.DISCONNECTED) {
                                listener.onDisconnected();
                                setState(State.DISCONNECTED);
                            }
                        });
                        break;
                    default:
                        break;
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            Logger.logVerbose(TAG, "PeerConnection IceConnection receiving: " + receiving);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            Logger.logVerbose(TAG, "PeerConnection IceGatheringState: " + iceGatheringState.name());
        }

        /**
         * Each candidate is sent as a JSON message with type "candidate", label, id and candidate.
         * Its type is decided by substring: a line containing " srflx " or " relay " marks that
         * type and resets noCandidateCount, and any other line counts as local. Once both srflx
         * and relay have been seen the timeout is cancelled.
         */
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            if (PcManager.this.peerConnection != this.peerConnection) {
                Logger.logWarning(TAG, "onIceCandidate ignored because peerconnection is not matched");
                return;
            }
            runOnExecutor(() -> {
                if (PcManager.this.peerConnection != this.peerConnection) {
                    Logger.logWarning(TAG, "onIceCandidate ignored because peerconnection is not matched in bg thread");
                    return;
                }
                if (candidate == null) {
                    return;
                }
                Logger.logVerbose(TAG, "onIceCandidate: " + candidate);
                JSONObject json = new JSONObject();
                SdpUtils.putJsonValue(json, "type", "candidate");
                SdpUtils.putJsonValue(json, "label", candidate.sdpMLineIndex);
                SdpUtils.putJsonValue(json, "id", candidate.sdpMid);
                SdpUtils.putJsonValue(json, "candidate", candidate.sdp);
                listener.onSignalingMessage(json);
                if (candidate.sdp != null) {
                    if (candidate.sdp.contains(" srflx ")) {
                        hasSrflxCandidate = true;
                        noCandidateCount = 0;
                    } else if (candidate.sdp.contains(" relay ")) {
                        hasRelayCandidate = true;
                        noCandidateCount = 0;
                    } else {
                        hasLocalCandidate = true;
                    }
                    if (hasSrflxCandidate && hasRelayCandidate) {
                        cancelCandidateTimeout();
                    }
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            // do nothing
        }

        /**
         * Stores the stream as the remote stream, renders its first video track in the remote
         * view, and disables its first audio track if remote audio is currently muted.
         */
        @Override
        public void onAddStream(final MediaStream stream) {
            if (PcManager.this.peerConnection != this.peerConnection) {
                Logger.logWarning(TAG, "onAddStream ignored because peerconnection is not matched");
                return;
            }
            runOnExecutor(() -> {
                if (PcManager.this.peerConnection != this.peerConnection) {
                    Logger.logWarning(TAG, "onAddStream ignored because peerconnection is not matched in bg thread");
                    return;
                }
                if (!isConnectionUsable(this.peerConnection)) {
                    Logger.logWarning(TAG, "onAddStream ignored in bg thread");
                    return;
                }
                Logger.logInfo(TAG, "onAddStream stream: " + stream.label());

                remoteStream = stream;

                VideoTrack videoTrack = stream.videoTracks.get(0);

                videoTrack.addRenderer(remoteView.createRemoteRenderer());

                if (audioMuted.get() && stream.audioTracks.size() > 0) {
                    stream.audioTracks.get(0).setEnabled(false);
                }
            });
        }

        /**
         * Clears the remote stream only when the removed stream equals the stored one.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            runOnExecutor(() -> {
                Logger.logInfo(TAG, "onRemoveStream()");
                if (remoteStream != null && remoteStream.equals(stream)) {
                    remoteStream = null;
                }
            });
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            // do nothing
        }

        @Override
        public void onRenegotiationNeeded() {
            Logger.logInfo(TAG, "onRenegotiationNeeded()");
        }

        /**
         * Treated as TURN success: resets the timeout counter and releases any isTurnConnected
         * waiter.
         */
        @Override
        public void onRelayCandidateGathered() {
            Logger.logDebug(TAG, "OnRelayCandidateGatheredSuccess()");
            onTurnConnected();
        }

        /**
         * Runs on the observer thread; when the policy allows it the state becomes RECONNECTING,
         * and the policy's answer is returned.
         */
        @Override
        public boolean shouldTryReconnect() {
            if (reconnectPolicy.isReconnectAllowed()) {
                setState(State.RECONNECTING);
                return true;
            }
            return false;
        }
    }

    /**
     * Returns false while the manager is disconnecting or disconnected, or when the connection is
     * null, disposed or has a CLOSED signaling state.
     */
    private boolean isConnectionUsable(PeerConnection pc) {
        if (state == State.DISCONNECTING || state == State.DISCONNECTED) {
            Logger.logInfo(TAG, "pcManager already disconnecting or disconnected");
            return false;
        } else if (pc == null) {
            Logger.logInfo(TAG, "pc is null");
            return false;
        } else if (pc.isDisposed()) {
            Logger.logInfo(TAG, "pc already disposed");
            return false;
        } else if (pc.signalingState() == PeerConnection.SignalingState.CLOSED) {
            Logger.logInfo(TAG, "pc already closed");
            return false;
        }
        return true;
    }

    /**
     * Applies to both local and remote SDP rewriting; startConnection overwrites it.
     */
    private boolean disableRedUlpfec = true;
    /**
     * Incremented each time the 5-second check fires with no srflx and no relay candidate; reset
     * to 0 by any srflx or relay candidate and by onTurnConnected.
     */
    private int noCandidateCount = 0;

    private boolean hasCandidateTimeouts() {
        return noCandidateCount > 0;
    }

    private CountDownLatch turnLatch;

    /**
     * Arms a fresh latch only when a candidate timeout has been recorded; otherwise
     * isTurnConnected returns true without waiting.
     */
    public void startTurnCheck() {
        if (hasCandidateTimeouts()) {
            Log.d(TAG, "Start check turn connected");
            turnLatch = new CountDownLatch(1);
        }
    }

    /**
     * Blocks the calling thread for up to 8 seconds while a timeout is recorded and a latch is
     * armed. After a timeout it returns false only if the counter is still positive. For example,
     * with a count of 1 and a relay candidate reported after 3 seconds, the latch opens and the
     * method returns true.
     */
    public boolean isTurnConnected() throws InterruptedException, IOException {
        if (hasCandidateTimeouts() && turnLatch != null && !turnLatch.await(8, TimeUnit.SECONDS)) {
            if (hasCandidateTimeouts()) {
                Log.d(TAG, "Turn is not connected");
                return false;
            }
        }
        Log.d(TAG, "Turn is connected");
        return true;
    }

    /**
     * Clears the latch after releasing it, so later isTurnConnected calls do not wait until
     * startTurnCheck arms a new one.
     */
    private void onTurnConnected() {
        Logger.logDebug(TAG, "onTurnConnected");
        noCandidateCount = 0;
        if (turnLatch != null) {
            turnLatch.countDown();
        }
        turnLatch = null;
    }
}
