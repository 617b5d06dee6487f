/*
 * Base for two-user friend and call tests against a StubServer started per test. startServer
 * resets process-wide singletons, preferences and the app's API client before pointing them at the
 * new server, and stopServer undoes this in an order that keeps the next test or class off this
 * server. signUpWithFriend builds the server-side state, and launchMain then starts the app from
 * its entry point with a matching login identity. The static helpers follow started intents,
 * settle the looper and search the view tree. CallPeer plays the other end of a video call on the
 * signalling channel.
 */
package com.torsano.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dramezo.api.dto.AttractedFriendRequest;
import com.dramezo.api.dto.FacebookSignUpRequest;
import com.dramezo.api.dto.FriendRequestResponse;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.service.AccountService;
import com.dramezo.api.service.FriendService;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.torsano.ApiManager;
import com.torsano.MainActivity;
import com.torsano.ProgramStartTest;
import com.torsano.android.R;
import com.torsano.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Friends and messages jobs: a fresh StubServer per test, the app's user ("me") signed
 * up through the app's RPC client, and a second user ("peer", a ScriptedUser) who became my friend
 * through the server (peer asks, I accept) and said "hello from peer"; then launch() logs me in silently to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
abstract class FriendJobsBase {
    /**
     * Incremented for every signUpWithFriend, so Facebook ids stay distinct within one JVM run.
     */
    static int accounts;
    StubServer server;
    /**
     * Set by signUpWithFriend and closed in stopServer, which checks for null because some tests
     * never create it.
     */
    ScriptedUser peer;
    /**
     * My user id, as the server returned it on sign-up.
     */
    String me;
    /** The message thread between me and the peer, made by the friend request. */
    String threadId;

    /**
     * The application (and its startup RPCs, which hold LoginGate) starts before @Before. Without a
     * backend.base it would call the built-in host, whose failed DNS look-ups retry for ~10 s; a closed
     * local port fails at once.
     */
    @BeforeClass
    public static void noBackendYet() {
        // Set only when absent, so a value given on the command line wins. Port 1 on the loopback
        // address refuses connections at once.
        if (System.getProperty("backend.base") == null) System.setProperty("backend.base", "http://127.0.0.1:1");
    }

    @Before
    public void startServer() throws Exception {
        // As in a fresh process: a new event bus (Robolectric's looper reset between tests can drop the
        // bus's main-thread delivery message and leave it stuck; earlier tests' screens stay registered),
        // and the push handler starting screens from this test's application (it kept the first one).
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        // Clearing the static default instance makes the next EventBus.getDefault() build a fresh
        // bus.
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field context = com.torsano.gcm.GcmMessageHandler.class.getDeclaredField("context");
        context.setAccessible(true);
        // Replaces the context held by the GcmMessageHandler singleton with this test's
        // application.
        context.set(com.torsano.gcm.GcmMessageHandler.getInstance(), RuntimeEnvironment.getApplication());
        // Each test's server numbers threads and messages from 1 again; a call message kept from an
        // earlier test (same thread id and number) would make the app take a new call as handled.
        com.torsano.util.database.MessageDatabase.getInstance(ApiManager.getAppContext()).deleteAll();
        // The backend property is set from the started server's own baseUrl, so its address is
        // never fixed in advance.
        server = StubServer.start(0, 0);
        System.setProperty("backend.base", server.baseUrl());
        // Must follow setting backend.base, since it reads the server configuration from that
        // property.
        ApiManager.initServerConfig();
        // ApiManager keeps the context of the JVM's first test, whose preferences may hold an earlier
        // server's api-info answer (an alternate RPC address); it would redirect the RPCs.
        android.preference.PreferenceManager.getDefaultSharedPreferences(ApiManager.getAppContext())
                .edit().remove("KEY_TREVI_API_CONNECTION_INFO").commit();
        // Rebuilt only after the stored answer has been removed, so the new client uses the new
        // server configuration.
        ApiManager.resetClient();
        // Robolectric knows no media source (the ringtone fails to load, as the app allows); starting such a
        // player then ends in its error state, as on a device, instead of a shadow's NullPointerException.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
                org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    @After
    public void stopServer() {
        // A call or match a test left open must not make the next test's incoming call look busy.
        com.torsano.VideoChatFragment.unregisterCall();
        // Both fragments' static states go back to INIT because the next test compares against
        // CHAT and WAITING.
        com.torsano.VideoChatFragment.currentChatState = com.torsano.ChatState.INIT;
        com.torsano.ChatFragment.currentState = com.torsano.ChatState.INIT;
        // The peer is closed before the server stops.
        if (peer != null) peer.close();
        // Clears the identity set by launchMain, so the next test's start does not silently log in
        // as this user.
        LoginManager.setStandInIdentity(null, null);
        AccessToken.setCurrentAccessToken(null);
        server.stop();
        // Cleared so the next class's application start sees no backend.base and noBackendYet can
        // point it at the closed port again.
        System.clearProperty("backend.base");
        // Later classes must not be sent to this server by its api-info answer kept in the shared context.
        android.preference.PreferenceManager.getDefaultSharedPreferences(ApiManager.getAppContext())
                .edit().remove("KEY_TREVI_API_CONNECTION_INFO").commit();
        // Drops the client built for this server.
        ApiManager.resetClient();
    }

    /** I, a friend ("peer", named peerN) with a thread between us, and MainActivity after a silent login. */
    MainActivity mainWithFriend() throws Exception {
        // Order matters: the server-side friendship and message must exist before the app starts
        // and syncs.
        return launchMain(signUpWithFriend());
    }

    /**
     * I, signed up and signed in through the app's RPC client, and a friend ("peer", named peerN) with
     * a thread between us in which the peer said "hello from peer"; returns my Facebook id.
     */
    String signUpWithFriend() throws Exception {
        // Id built as "fr", then nanoTime mod 100000, then the incremented counter. For example,
        // nanos ending in 12345 with accounts going from 0 to 1 gives "fr123451". The counter
        // keeps ids apart when the nano part repeats.
        String fb = "fr" + System.nanoTime() % 100000 + (++accounts);
        // The peer's Facebook id is "p" plus mine, so the two accounts never collide.
        peer = ScriptedUser.signUp(server.baseUrl(), "p" + fb, "peer" + fb);
        // The token "token-"+fb and the id fb used here must match what launchMain hands the login
        // manager, so the later silent login finds this account.
        LoginResponse mine = ApiManager.createApiProxy(AccountService.class).signUpWithFacebook(
                new FacebookSignUpRequest("token-" + fb, fb, ApiManager.getLocaleInfo(), null, "device-" + fb, "UTC",
                        ApiManager.getAppVersionCode(), null, ApiManager.getClientProperties(),
                        ApiManager.getClientSideUserSettings(), 1990, null, null, "me" + fb));
        // After this, proxies from ApiManager act as me, which acceptFriend below needs.
        ApiManager.onLoginResponse(mine);
        me = mine.getUserId();
        // The peer asks for me by user id. The response carries the new message thread, which the
        // tests use for calls and messages.
        FriendRequestResponse asked = peer.service(FriendService.class)
                .requestFriendByUserAttractionHistory(new AttractedFriendRequest(me, false));
        threadId = asked.getMessageThreadInfo().getMessageThreadId();
        ApiManager.createApiProxy(FriendService.class).acceptFriend(peer.userId(), true);
        // Sent after the friendship exists, in the thread the request created.
        peer.service(com.dramezo.api.service.MessagingService.class).sendTextMessage(
                new com.dramezo.api.dto.TextMessageSendRequest(threadId, "uid-hello", "hello from peer", false));
        // The Facebook id is returned so launchMain can log in as the same account.
        return fb;
    }

    /** MainActivity after a silent login with my Facebook identity, from the program's start. */
    MainActivity launchMain(String fb) throws Exception {
        // Drops the session set up during sign-up, so the app has to log in again from the
        // identity set next.
        ApiManager.clearLogin();
        LoginManager.setStandInIdentity("token-" + fb, fb);
        // Token and user id are the same strings used at sign-up.
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + fb, FacebookSdk.getApplicationId(), fb));
        // A device that granted camera and microphone and has a front camera (calls need them).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers one front-facing camera at index 0.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        // The cast fails if the entry screen starts anything other than MainActivity.
        return (MainActivity) follow(ProgramStartTest.launch());
    }

    String peerName() {
        return peer.login.getUserProfile().getSimpleName();
    }

    /** Starts the activity the given one started, as the system would, and lets the looper settle. */
    static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started intent can be
        // followed only once.
        return start(shadowOf(from).getNextStartedActivity(), from);
    }

    /** Starts what the application context started (NEW_TASK starts from services and pushes). */
    static Activity followApp() throws Exception {
        return start(nextFromApp(), null);
    }

    /** What the application started (pushes start screens with NEW_TASK from it), or null. */
    static Intent nextFromApp() {
        // Returns null when nothing is queued. The polling loops in the tests rely on this.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity start(Intent next, Activity from) throws Exception {
        // The failure message names the starter, or "app" when from is null.
        assertNotNull((from == null ? "app" : from.getClass().getSimpleName()) + " started nothing", next);
        // The intent has to name its component explicitly, and asSubclass fails if that class is
        // not an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible with the started
        // intent as its own.
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    static void settle() throws InterruptedException {
        // Each click and start ends with a settle, so callers read the screen after queued work
        // has run.
        ProgramStartTest.settle();
    }

    static void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    /** The first shown view of the given type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        // Pre-order, depth-first: a shown match at a parent wins over any child. Returns null when
        // nothing matches.
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the chat room with the peer from the conversation list (page 0 of MainActivity). */
    Activity openRoomFromList(MainActivity main) throws Exception {
        // Page 0's list is found by searching the whole pager for the first shown ListView.
        android.widget.ListView rooms = find(main.findViewById(R.id.viewpager), android.widget.ListView.class);
        for (int i = 0; i < rooms.getCount(); i++) {
            // Entries whose item is null are passed over, and the first real conversation is
            // clicked.
            if (rooms.getItemAtPosition(i) != null) {
                // A null view is passed, and the position is also used as the row id.
                rooms.performItemClick(null, i, i);
                // The click starts the chat room from MainActivity, which is what follow picks up.
                return follow(main);
            }
        }
        // Reached only if every item was null.
        throw new AssertionError("no conversation in the list");
    }

    /** The texts of the messages the chat room's list holds (its rows are not laid out here). */
    static List<String> shownMessages(Activity room) throws Exception {
        Object adapter = ((android.support.v7.widget.RecyclerView) room.findViewById(R.id.chatListView)).getAdapter();
        // getItem is looked up reflectively because RecyclerView.Adapter does not declare it.
        // setAccessible lets the call go through when the adapter's class is not public.
        java.lang.reflect.Method getItem = adapter.getClass().getMethod("getItem", int.class);
        getItem.setAccessible(true);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < ((android.support.v7.widget.RecyclerView.Adapter<?>) adapter).getItemCount(); i++) {
            Object item = getItem.invoke(adapter, i);
            // Items that are not Message are skipped, so only message contents end up in the list.
            if (item instanceof com.torsano.model.Message) texts.add(((com.torsano.model.Message) item).getContent());
        }
        return texts;
    }

    static List<String> texts(Activity activity) {
        return ProgramStartTest.shownTexts(activity.getWindow().getDecorView());
    }

    static Dialog dialog() {
        // The last dialog Robolectric recorded, which the tests read after clicks that open one.
        return ShadowDialog.getLatestDialog();
    }

    static List<String> texts(Dialog dialog) {
        return ProgramStartTest.shownTexts(dialog.getWindow().getDecorView());
    }

    /** The last message of the thread as the peer's conversation list shows it (a call's state: "<<☎>> FINISHED"). */
    String lastMessageSeenByPeer() throws Exception {
        // Reads the first of the peer's threads, which is the thread with me because
        // signUpWithFriend creates only that one.
        return peer.service(com.dramezo.api.service.MessagingService.class).listMessageThreads()[0].getLastMessage();
    }

    /**
     * The peer's side of a friend video call: the WebRTC stand-in on the call's signalling channel
     * (from the call's VideoCallInfo), doing what the app's PcManager does: offer or answer, candidates.
     */
    final class CallPeer implements org.webrtc.PeerConnection.Observer, org.webrtc.SdpObserver {
        /**
         * Copied from the call's signalling info. Every message is sent and received on this
         * channel under this client id.
         */
        final String channel, clientId;
        final boolean initiator;
        /**
         * A copy-on-write list, because condition lambdas read it while pumpUntil appends to it.
         */
        final List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        /**
         * Volatile because onIceConnectionChange writes it from a WebRTC callback while the test
         * thread reads it.
         */
        volatile org.webrtc.PeerConnection.IceConnectionState ice = org.webrtc.PeerConnection.IceConnectionState.NEW;
        private final org.webrtc.MediaConstraints constraints = new org.webrtc.MediaConstraints();
        private final org.webrtc.PeerConnection pc;
        /**
         * Remote candidates held until a remote description exists, then added in arrival order.
         */
        private final List<org.webrtc.IceCandidate> pending = new java.util.ArrayList<>();

        CallPeer(com.dramezo.api.dto.SignalingInfo signaling, boolean initiator) throws Exception {
            channel = signaling.getChannelId();
            clientId = signaling.getClientId();
            this.initiator = initiator;
            // The same constraints, asking to receive audio and video, are passed to the
            // connection, the offer and the answer.
            constraints.mandatory.add(new org.webrtc.MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            constraints.mandatory.add(new org.webrtc.MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            // The peer starts listening before any offer is created, so the app's replies are not
            // missed.
            peer.listen(channel, clientId);
            pc = new org.webrtc.PeerConnectionFactory(null).createPeerConnection(
                    new org.webrtc.PeerConnection.RTCConfiguration(new java.util.ArrayList<>()), constraints, this);
            // Only the initiator offers. The other side answers from onSetSuccess once the app's
            // offer has been set.
            if (initiator) pc.createOffer(this, constraints);
        }

        /**
         * Published through the peer's broker as this call's client id.
         */
        void send(String body) { peer.broker().send(channel, clientId, body); }

        /** Handles what arrives on the channel while the app's looper runs, until done or the cap. */
        void pumpUntil(java.util.function.BooleanSupplier done, long ms) throws Exception {
            // The wall-clock cap only stops the loop. A timeout returns quietly, so callers assert
            // the condition themselves afterwards.
            long end = System.currentTimeMillis() + ms;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                // Waits up to 50 ms for any message type, then runs the app's main looper for 50
                // ms, so both sides make progress on every pass.
                com.fasterxml.jackson.databind.JsonNode m = peer.await(channel, null, 50);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                // Pending candidates are flushed at the top of each pass, which covers those that
                // arrived before the description was set.
                if (pc.getRemoteDescription() != null) { // as PcManager, candidates wait for the offer or answer
                    for (org.webrtc.IceCandidate c : pending) pc.addIceCandidate(c);
                    pending.clear();
                }
                if (m == null) continue;
                // Uses the "type" field, falling back to the message's own text. A bare JSON
                // string such as "BYE" has no fields, so it is recorded as its text.
                String type = m.path("type").asText(m.asText());
                received.add(type);
                // The chat line is recorded as well, so tests can search received for the text
                // that was sent.
                if (m.has("originalMessage")) received.add(m.path("originalMessage").asText()); // a call's text chat line
                if (type.equals("offer") || type.equals("answer")) {
                    // "offer" and "answer" map straight to the SDP types. Setting the description
                    // then triggers onSetSuccess.
                    pc.setRemoteDescription(this, new org.webrtc.SessionDescription(
                            org.webrtc.SessionDescription.Type.fromCanonicalForm(type), m.path("sdp").asText()));
                } else if (type.equals("candidate")) {
                    // Fields are read under the same names onIceCandidate writes: id is sdpMid and
                    // label is sdpMLineIndex.
                    pending.add(new org.webrtc.IceCandidate(m.path("id").asText(), m.path("label").asInt(),
                            m.path("candidate").asText()));
                }
            }
        }

        @Override public void onCreateSuccess(org.webrtc.SessionDescription sdp) {
            // The description is quoted as a JSON string because SDP contains CRLFs. It goes to
            // the app before being set locally.
            send("{\"type\":\"" + sdp.type.canonicalForm() + "\",\"sdp\":" + org.json.JSONObject.quote(sdp.description) + "}");
            pc.setLocalDescription(this, sdp);
        }
        @Override public void onSetSuccess() {
            // onSetSuccess also fires after setLocalDescription. The null check on the local
            // description makes the callee answer exactly once, after the remote offer.
            if (!initiator && pc.getLocalDescription() == null && pc.getRemoteDescription() != null) pc.createAnswer(this, constraints);
        }
        /**
         * Any failure to create or set a description fails the test through an AssertionError.
         */
        @Override public void onCreateFailure(String error) { throw new AssertionError(error); }
        @Override public void onSetFailure(String error) { throw new AssertionError(error); }
        @Override public void onIceCandidate(org.webrtc.IceCandidate c) {
            // Written with the field names pumpUntil reads back: label, id and candidate.
            send("{\"type\":\"candidate\",\"label\":" + c.sdpMLineIndex + ",\"id\":" + org.json.JSONObject.quote(c.sdpMid)
                    + ",\"candidate\":" + org.json.JSONObject.quote(c.sdp) + "}");
        }
        /**
         * Only the latest state is kept, and the pumpUntil conditions compare it against
         * CONNECTED.
         */
        @Override public void onIceConnectionChange(org.webrtc.PeerConnection.IceConnectionState state) { ice = state; }
        @Override public void onSignalingChange(org.webrtc.PeerConnection.SignalingState s) { }
        @Override public void onIceConnectionReceivingChange(boolean receiving) { }
        @Override public void onIceGatheringChange(org.webrtc.PeerConnection.IceGatheringState s) { }
        @Override public void onIceCandidatesRemoved(org.webrtc.IceCandidate[] c) { }
        @Override public void onAddStream(org.webrtc.MediaStream stream) { }
        @Override public void onRemoveStream(org.webrtc.MediaStream stream) { }
        @Override public void onDataChannel(org.webrtc.DataChannel channel) { }
        @Override public void onRenegotiationNeeded() { }
        @Override public void onRelayCandidateGathered() { }
        /**
         * Returns false so the connection never tries to reconnect.
         */
        @Override public boolean shouldTryReconnect() { return false; }
    }
}
