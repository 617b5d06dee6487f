// Stand-in for the WebRTC Android SDK (org.webrtc; not served by Maven Central): only the members the app calls.
// No media and no sockets: descriptions, candidates and states follow the WebRTC state machine as the app drives it.
package org.webrtc;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum KeyType { RSA, ECDSA }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum CandidateNetworkPolicy { ALL, LOW_COST }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        /** Non-standard (the app's WebRTC build): a TURN allocation gave a relay candidate. */
        void onRelayCandidateGathered();

        /** Non-standard (the app's WebRTC build): asked before an ICE restart after a failure. */
        boolean shouldTryReconnect();
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.NEGOTIATE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public CandidateNetworkPolicy candidateNetworkPolicy = CandidateNetworkPolicy.ALL;
        public int iceCandidatePoolSize;
        public KeyType keyType = KeyType.ECDSA;
        public boolean enableCpuAdaptation = true;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final SecureRandom random = new SecureRandom();
    private static final Pattern UFRAG = Pattern.compile("a=ice-ufrag:(\\S+)");
    private static final Pattern MLINE = Pattern.compile("^m=(audio|video) ", Pattern.MULTILINE);
    private static final Pattern MSID_SEMANTIC = Pattern.compile("a=msid-semantic: ?WMS (\\S+)");

    private static volatile boolean dtlsCertificateReady;

    private final PeerConnectionFactory factory;
    private final RTCConfiguration config;
    private final MediaConstraints constraints;
    private final Observer observer;
    private final List<MediaStream> localStreams = new LinkedList<>();
    private final List<IceCandidate> remoteCandidates = Collections.synchronizedList(new ArrayList<IceCandidate>());
    private final String iceUfrag = randomToken(4);
    private final String icePwd = randomToken(24);
    private final long sessionId = Math.abs(random.nextLong());
    private int sessionVersion = 1;

    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private volatile boolean disposed;
    private MediaStream remoteStream;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, MediaConstraints constraints,
            Observer observer) {
        this.factory = factory;
        this.config = config;
        this.constraints = constraints;
        this.observer = observer;
    }

    /** Non-standard (the app's WebRTC build): prepares the DTLS certificate ahead of the first call. */
    public static boolean createDtlsCertificate(KeyType keyType) {
        dtlsCertificateReady = true;
        return true;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public IceGatheringState iceGatheringState() {
        return iceGatheringState;
    }

    /** Non-standard (the app's WebRTC build). */
    public boolean isDisposed() {
        return disposed;
    }

    public boolean addStream(MediaStream stream) {
        if (disposed) {
            return false;
        }
        synchronized (localStreams) {
            localStreams.add(stream);
        }
        post(observer::onRenegotiationNeeded);
        return true;
    }

    public void removeStream(MediaStream stream) {
        synchronized (localStreams) {
            localStreams.remove(stream);
        }
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints mediaConstraints) {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
            } else if (signalingState != SignalingState.STABLE && signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                sdpObserver.onCreateFailure("CreateOffer called in wrong state: " + signalingState);
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                        buildSdp(offeredKinds(mediaConstraints), "actpass")));
            }
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints mediaConstraints) {
        post(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER && signalingState != SignalingState.HAVE_REMOTE_PRANSWER) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                        buildSdp(mediaKinds(remoteDescription.description), "active")));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            SignalingState next = nextState(true, sdp.type);
            if (next == null) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm()
                        + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            if (!isParsable(sdp.description)) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: malformed SDP");
                return;
            }
            localDescription = sdp;
            changeSignalingState(next);
            sdpObserver.onSetSuccess();
            if (iceGatheringState == IceGatheringState.NEW) {
                gatherCandidates();
            }
            checkConnectivity();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            SignalingState next = nextState(false, sdp.type);
            if (next == null) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm()
                        + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            if (!isParsable(sdp.description)) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: malformed SDP");
                return;
            }
            remoteDescription = sdp;
            changeSignalingState(next);
            // Only the first remote description builds a stream here, so later descriptions never
            // add tracks or call onRemoveStream. WebRTC's Plan B does both when a new description
            // brings or drops streams.
            if (remoteStream == null) {
                // As in WebRTC, the remote stream is announced when the remote description brings it.
                Matcher msid = MSID_SEMANTIC.matcher(sdp.description);
                remoteStream = new MediaStream(msid.find() ? msid.group(1) : "default");
                List<String> kinds = mediaKinds(sdp.description);
                for (int i = 0; i < kinds.size(); i++) {
                    if ("audio".equals(kinds.get(i))) {
                        remoteStream.addTrack(new AudioTrack(remoteStream.label() + "a" + i));
                    } else {
                        remoteStream.addTrack(new VideoTrack(remoteStream.label() + "v" + i, null));
                    }
                }
                observer.onAddStream(remoteStream);
            }
            sdpObserver.onSetSuccess();
            checkConnectivity();
        });
    }

    /** Returns false, as WebRTC does, before a remote description is set or for a malformed line. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (disposed || remoteDescription == null || candidate == null || candidate.sdp == null
                || !candidate.sdp.replaceFirst("^a=", "").startsWith("candidate:") || !candidate.sdp.contains(" typ ")) {
            return false;
        }
        remoteCandidates.add(candidate);
        post(this::checkConnectivity);
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        for (IceCandidate candidate : candidates) {
            // IceCandidate here does not override equals, so only the very objects given to
            // addIceCandidate are removed. WebRTC converts candidates to native ones and matches
            // them by content.
            remoteCandidates.remove(candidate);
        }
        return true;
    }

    public void close() {
        if (signalingState == SignalingState.CLOSED) {
            return;
        }
        signalingState = SignalingState.CLOSED;
        iceConnectionState = IceConnectionState.CLOSED;
    }

    public void dispose() {
        close();
        synchronized (localStreams) {
            for (MediaStream stream : localStreams) {
                stream.dispose();
            }
            localStreams.clear();
        }
        // The observer is released with the connection: no callback follows.
        disposed = true;
    }

    private void post(Runnable task) {
        factory.signalingThread.execute(() -> {
            if (!disposed) {
                task.run();
            }
        });
    }

    /** The JSEP transitions; null where the description is not allowed in the current state. */
    private SignalingState nextState(boolean local, SessionDescription.Type type) {
        SignalingState state = signalingState;
        switch (type) {
            case OFFER:
                if (local && (state == SignalingState.STABLE || state == SignalingState.HAVE_LOCAL_OFFER)) {
                    return SignalingState.HAVE_LOCAL_OFFER;
                }
                if (!local && (state == SignalingState.STABLE || state == SignalingState.HAVE_REMOTE_OFFER)) {
                    return SignalingState.HAVE_REMOTE_OFFER;
                }
                return null;
            case PRANSWER:
                if (local && (state == SignalingState.HAVE_REMOTE_OFFER || state == SignalingState.HAVE_LOCAL_PRANSWER)) {
                    return SignalingState.HAVE_LOCAL_PRANSWER;
                }
                if (!local && (state == SignalingState.HAVE_LOCAL_OFFER || state == SignalingState.HAVE_REMOTE_PRANSWER)) {
                    return SignalingState.HAVE_REMOTE_PRANSWER;
                }
                return null;
            default:
                if (local && (state == SignalingState.HAVE_REMOTE_OFFER || state == SignalingState.HAVE_LOCAL_PRANSWER)) {
                    return SignalingState.STABLE;
                }
                if (!local && (state == SignalingState.HAVE_LOCAL_OFFER || state == SignalingState.HAVE_REMOTE_PRANSWER)) {
                    return SignalingState.STABLE;
                }
                return null;
        }
    }

    private void changeSignalingState(SignalingState next) {
        if (signalingState != next) {
            signalingState = next;
            observer.onSignalingChange(next);
        }
    }

    private static boolean isParsable(String sdp) {
        // Accepts any text that starts with v=0 and has an m=audio or m=video line and an
        // ice-ufrag attribute. WebRTC parses every line and also accepts descriptions with no
        // media, or with only m=application sections, which are rejected here.
        return sdp != null && sdp.startsWith("v=0") && MLINE.matcher(sdp).find() && UFRAG.matcher(sdp).find();
    }

    /**
     * One host candidate on the loopback interface, a server-reflexive one per STUN server and a
     * relay one per TURN server (its address is on the TURN server, as an allocation's is). With a
     * bundled transport all candidates belong to the first m-line.
     */
    private void gatherCandidates() {
        iceGatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        String mid = firstMid(localDescription.description);
        String hostAddress = InetAddress.getLoopbackAddress().getHostAddress();
        int hostPort = 49152 + random.nextInt(16383);
        int foundation = 1;
        emit(mid, foundation++, 2122260223L, hostAddress, hostPort, "host", null, 0);
        boolean relayGathered = false;
        if (config != null && config.iceServers != null) {
            for (IceServer server : config.iceServers) {
                String uri = server.uri == null ? "" : server.uri.trim();
                String scheme = uri.contains(":") ? uri.substring(0, uri.indexOf(':')).toLowerCase(Locale.US) : "";
                if (uri.contains("transport=tcp") && config.tcpCandidatePolicy == TcpCandidatePolicy.DISABLED) {
                    continue;
                }
                String host = hostOf(uri);
                if (host.isEmpty()) {
                    continue;
                }
                if (scheme.equals("stun") || scheme.equals("stuns")) {
                    // No request goes to the server: the reflexive candidate repeats the loopback
                    // address and port. In WebRTC it carries the address the STUN server reports,
                    // and it appears only if the server answers.
                    emit(mid, foundation++, 1686052607L, hostAddress, hostPort, "srflx", hostAddress, hostPort);
                } else if (scheme.equals("turn") || scheme.equals("turns")) {
                    // The server's username and password are never checked, and a relay candidate
                    // is emitted for any turn or turns URI that has a host. WebRTC emits one only
                    // after the server accepts the allocation.
                    emit(mid, foundation++, 41885439L, host, 49152 + random.nextInt(16383), "relay", hostAddress, hostPort);
                    relayGathered = true;
                }
            }
        }
        if (relayGathered) {
            observer.onRelayCandidateGathered();
        }
        iceGatheringState = IceGatheringState.COMPLETE;
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    private void emit(String mid, int foundation, long priority, String address, int port, String type,
            String relatedAddress, int relatedPort) {
        StringBuilder line = new StringBuilder("candidate:").append(foundation).append(" 1 udp ").append(priority)
                .append(' ').append(address).append(' ').append(port).append(" typ ").append(type);
        if (relatedAddress != null) {
            line.append(" raddr ").append(relatedAddress).append(" rport ").append(relatedPort);
        }
        line.append(" generation 0 ufrag ").append(iceUfrag).append(" network-id 1");
        observer.onIceCandidate(new IceCandidate(mid, 0, line.toString()));
    }

    /** Both descriptions set and a remote candidate to check: the pair is checked and connects. */
    private void checkConnectivity() {
        if (iceConnectionState != IceConnectionState.NEW || localDescription == null || remoteDescription == null
                || remoteCandidates.isEmpty() || signalingState == SignalingState.CLOSED) {
            return;
        }
        // No packets are exchanged, so the state jumps straight to CONNECTED in one call. Nothing
        // here ever reports COMPLETED, FAILED or DISCONNECTED, so shouldTryReconnect is never
        // asked; WebRTC reaches CONNECTED only after STUN checks succeed.
        iceConnectionState = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        iceConnectionState = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onIceConnectionReceivingChange(true);
    }

    private List<String> offeredKinds(MediaConstraints mediaConstraints) {
        boolean audio = false;
        boolean video = false;
        synchronized (localStreams) {
            for (MediaStream stream : localStreams) {
                audio |= !stream.audioTracks.isEmpty();
                video |= !stream.videoTracks.isEmpty();
            }
        }
        // Only the mandatory list is read here. WebRTC also takes the OfferToReceive keys from the
        // optional list.
        if (mediaConstraints != null) {
            for (MediaConstraints.KeyValuePair pair : mediaConstraints.mandatory) {
                audio |= pair.getKey().equals("OfferToReceiveAudio") && pair.getValue().equals("true");
                video |= pair.getKey().equals("OfferToReceiveVideo") && pair.getValue().equals("true");
            }
        }
        // With no local tracks and no OfferToReceive constraint, the list is empty and the offer
        // has no m-line. setLocalDescription then rejects it as malformed, whereas WebRTC can set
        // such an offer.
        List<String> kinds = new ArrayList<>();
        if (audio) {
            kinds.add("audio");
        }
        if (video) {
            kinds.add("video");
        }
        return kinds;
    }

    private static List<String> mediaKinds(String sdp) {
        List<String> kinds = new ArrayList<>();
        Matcher matcher = MLINE.matcher(sdp);
        while (matcher.find()) {
            kinds.add(matcher.group(1));
        }
        return kinds;
    }

    private static String firstMid(String sdp) {
        Matcher matcher = Pattern.compile("a=mid:(\\S+)").matcher(sdp);
        return matcher.find() ? matcher.group(1) : "audio";
    }

    private static String hostOf(String uri) {
        String rest = uri.substring(uri.indexOf(':') + 1);
        int query = rest.indexOf('?');
        if (query >= 0) {
            rest = rest.substring(0, query);
        }
        if (rest.startsWith("[")) {
            int end = rest.indexOf(']');
            return end > 0 ? rest.substring(1, end) : "";
        }
        int colon = rest.lastIndexOf(':');
        return colon >= 0 ? rest.substring(0, colon) : rest;
    }

    private String buildSdp(List<String> kinds, String setup) {
        String label = "ARDAMS";
        synchronized (localStreams) {
            if (!localStreams.isEmpty()) {
                label = localStreams.get(0).label();
            }
        }
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n");
        // Only MAXBUNDLE writes a BUNDLE group here; WebRTC writes one under the default BALANCED
        // policy too.
        if (config != null && config.bundlePolicy == BundlePolicy.MAXBUNDLE && !kinds.isEmpty()) {
            sdp.append("a=group:BUNDLE");
            for (String kind : kinds) {
                sdp.append(' ').append(kind);
            }
            sdp.append("\r\n");
        }
        sdp.append("a=msid-semantic: WMS ").append(label).append("\r\n");
        String fingerprint = fingerprint();
        long ssrc = 1;
        for (String kind : kinds) {
            boolean audio = kind.equals("audio");
            sdp.append(audio ? "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 104 9 0 8 106 105 13 126\r\n"
                    : "m=video 9 UDP/TLS/RTP/SAVPF 100 101 116 117 96 97 98\r\n");
            sdp.append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=rtcp:9 IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                    .append("a=ice-pwd:").append(icePwd).append("\r\n")
                    .append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n")
                    .append("a=setup:").append(setup).append("\r\n")
                    .append("a=mid:").append(kind).append("\r\n")
                    .append("a=sendrecv\r\n")
                    .append("a=rtcp-mux\r\n");
            if (audio) {
                sdp.append("a=rtpmap:111 opus/48000/2\r\n")
                        .append("a=rtcp-fb:111 transport-cc\r\n")
                        .append("a=fmtp:111 minptime=10;useinbandfec=1\r\n")
                        .append("a=rtpmap:103 ISAC/16000\r\n")
                        .append("a=rtpmap:104 ISAC/32000\r\n")
                        .append("a=rtpmap:9 G722/8000\r\n")
                        .append("a=rtpmap:0 PCMU/8000\r\n")
                        .append("a=rtpmap:8 PCMA/8000\r\n")
                        .append("a=rtpmap:106 CN/32000\r\n")
                        .append("a=rtpmap:105 CN/16000\r\n")
                        .append("a=rtpmap:13 CN/8000\r\n")
                        .append("a=rtpmap:126 telephone-event/8000\r\n");
            } else {
                sdp.append("a=rtpmap:100 VP8/90000\r\n")
                        .append("a=rtcp-fb:100 ccm fir\r\n")
                        .append("a=rtcp-fb:100 nack\r\n")
                        .append("a=rtcp-fb:100 nack pli\r\n")
                        .append("a=rtcp-fb:100 goog-remb\r\n")
                        .append("a=rtpmap:101 VP9/90000\r\n")
                        .append("a=rtpmap:116 red/90000\r\n")
                        .append("a=rtpmap:117 ulpfec/90000\r\n")
                        .append("a=rtpmap:96 rtx/90000\r\n")
                        .append("a=fmtp:96 apt=100\r\n")
                        .append("a=rtpmap:97 rtx/90000\r\n")
                        .append("a=fmtp:97 apt=101\r\n")
                        .append("a=rtpmap:98 rtx/90000\r\n")
                        .append("a=fmtp:98 apt=116\r\n");
            }
            String track = label + (audio ? "a0" : "v0");
            long id = sessionId % 100000000L * 10 + ssrc++;
            sdp.append("a=ssrc:").append(id).append(" cname:").append(iceUfrag).append("\r\n")
                    .append("a=ssrc:").append(id).append(" msid:").append(label).append(' ').append(track).append("\r\n");
        }
        return sdp.toString();
    }

    private String fingerprint() {
        // The 32 bytes come from java.util.Random seeded with sessionId, so every description of
        // one connection carries the same value. In WebRTC the fingerprint is the SHA-256 hash of
        // the DTLS certificate.
        byte[] bytes = new byte[32];
        new java.util.Random(sessionId).nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                hex.append(':');
            }
            hex.append(String.format(Locale.US, "%02X", bytes[i] & 0xff));
        }
        return hex.toString();
    }

    private static String randomToken(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return token.toString();
    }
}
