/*
 * Gives each match test a fresh StubServer, points the app at it through the backend.base
 * property, signs up a user there and brings that user into MainActivity; helpers then drive the
 * main looper and reach the match screen's fragments and bound views. startServer has to run
 * before signedInMain, which reads the server's URL. stopServer tears down every activity that
 * follow() recorded in started, and only then stops the server. Peer plays the second user:
 * matchRandom, then pump or pumpUntil, which read the match channel, answer with a WebRTC offer or
 * answer and ICE candidates, and run the app's looper between reads so both sides advance
 * together.
 */
package com.torsano.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.dramezo.api.dto.MatchResponse;
import com.dramezo.api.dto.RandomMatchRequest;
import com.dramezo.api.service.MatchService;
import com.fasterxml.jackson.databind.JsonNode;
import com.torsano.ChatFragment;
import com.dramezo.api.event.broker.MatchAccepted;
import com.torsano.util.jsonrpc.JsonUtil;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import android.hardware.Camera;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.torsano.ApiManager;
import com.torsano.MainActivity;
import com.torsano.ProgramStartTest;
import com.torsano.login.LoginManager2;
import com.torsano.util.LoginGate;
import com.torsano.login.LoginType;
import com.torsano.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Shared setup of the match and main-screen jobs: a fresh StubServer and a signed-in user in MainActivity. */
abstract class MatchJobsBase {
    /**
     * Raised by every newFacebookId call and static, so its value differs for each account made in
     * the JVM; signedInMain and Peer append it to their user names right after that call.
     */
    static int accounts;
    StubServer server;
    /**
     * Server id of the app's own user, set by signedInMain; tests pass it to server calls such as
     * setGems, suspend or ban, and use it to pick this user's recorded requests.
     */
    String myId;

    /** As FriendJobsBase: the app's startup calls, before @Before, meet a closed local port, not the built-in host. */
    @BeforeClass
    public static void noBackendYet() {
        FriendJobsBase.noBackendYet();
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, 0);
        // Set before initServerConfig below, because that call is where the app takes up the
        // property.
        System.setProperty("backend.base", server.baseUrl());
        // The app reads the setting once per process; later test classes bring their own server.
        ApiManager.initServerConfig();
        // Client, stored login and login time are all cleared, so each test starts signed out
        // against the new server.
        ApiManager.resetClient();
        ApiManager.clearLogin();
        LoginGate.clearLoginTime();
        resetEventBusMainPoster();
        resetDownloadableContentList();
    }

    /** The app keeps the content list once per process: its file addresses would name an earlier test's server. */
    static void resetDownloadableContentList() throws Exception {
        // Reaches the private contentListCache by reflection; if the field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        Object manager = com.torsano.manager.DownloadableContentManager.getInstance();
        Field cache = manager.getClass().getDeclaredField("contentListCache");
        cache.setAccessible(true);
        ((com.torsano.base.cache.BaseCache<?>) cache.get(manager)).reset();
    }

    /**
     * Robolectric empties the main looper between tests: a message of EventBus's main-thread poster
     * lost that way leaves it "active" for good, and no later onEventMainThread call would run.
     */
    static void resetEventBusMainPoster() throws Exception {
        // The poster is read from EventBus's default instance, the same one the app and the
        // mainScreen test post to.
        Field posterField = de.greenrobot.event.EventBus.class.getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        Object poster = posterField.get(de.greenrobot.event.EventBus.getDefault());
        // The poster's monitor is held while it is drained and its flag is cleared, so no post
        // from another thread lands between the two steps.
        synchronized (poster) {
            Field queueField = poster.getClass().getDeclaredField("queue");
            queueField.setAccessible(true);
            Object queue = queueField.get(poster);
            java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            // poll returns null once the queue is empty, which ends the loop; each call drops one
            // queued post.
            while (poll.invoke(queue) != null) { } // posts for earlier tests' screens
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            // Clearing handlerActive after the drain makes the next post schedule a new looper
            // message, so onEventMainThread handlers run again.
            active.setBoolean(poster, false);
        }
    }

    /** The activities a test started; destroyed after it, so no match screen outlives its test. */
    static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @After
    public void stopServer() {
        for (ActivityController<? extends Activity> c : started) {
            try {
                // Runs the lifecycle back in order (pause, then stop, then destroy) for each
                // recorded screen.
                c.pause().stop().destroy();
            } catch (Throwable teardown) {
                // a screen already finished by its test may refuse a second teardown; it is gone either way
            }
        }
        // Cleared so the next test does not tear the same controllers down a second time.
        started.clear();
        // Both the login manager's identity and the current access token are cleared, so the next
        // signedInMain sets its own pair.
        LoginManager.setStandInIdentity(null, null);
        AccessToken.setCurrentAccessToken(null);
        // The server stops only after the screens above are destroyed, and the property goes with
        // it.
        server.stop();
        System.clearProperty("backend.base");
    }

    /** A Facebook id no test used before in this JVM. */
    static String newFacebookId() {
        // The counter part keeps ids distinct even when the time part repeats; e.g. a time part of
        // 12345 with accounts going from 2 to 3 gives "fbm12345x3".
        return "fbm" + System.nanoTime() % 100000 + "x" + (++accounts);
    }

    /**
     * A returning user who granted camera and microphone: signed up through the app's RPC client,
     * with the Facebook login stored on the device; launch() -> SplashFragment's silent login -> MainActivity.
     */
    MainActivity signedInMain() throws Exception {
        // -1 fails the gems >= 0 test, so the server's balance stays untouched.
        return signedInMain(-1);
    }

    /** As signedInMain(), with the user's gem balance set on the server first (when not negative). */
    MainActivity signedInMain(long gems) throws Exception {
        String facebookId = newFacebookId();
        // Try-with-resources closes the scripted client as soon as the id is read; the app later
        // signs in on its own with the same Facebook id.
        try (ScriptedUser me = ScriptedUser.signUp(server.baseUrl(), facebookId, "meuser" + accounts)) {
            myId = me.userId();
        }
        // Zero counts as a balance to set; only negative values skip it.
        if (gems >= 0) server.setGems(myId, gems);
        // The app keeps the first test's context (ApiManager.init runs once per JVM); an earlier server's api-info answer stays there.
        PreferenceManager.getDefaultSharedPreferences(ApiManager.getAppContext()).edit()
                .remove("KEY_TREVI_API_CONNECTION_INFO").commit();
        // The client is reset again after the preference is removed, so no client built from the
        // old connection info survives.
        ApiManager.resetClient();
        // Camera and microphone are granted up front, so the app finds them granted when the match
        // screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // Robolectric's device has no camera unless one is described; this one has a front camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers the description under camera id 0.
        ShadowCamera.addCameraInfo(0, front);
        // The same "token-" plus id string goes to the login manager and to the current access
        // token, so both report one identity for the silent login.
        LoginManager.setStandInIdentity("token-" + facebookId, facebookId);
        LoginManager2.setLoginType(LoginType.FACEBOOK);
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + facebookId, FacebookSdk.getApplicationId(), facebookId));
        // launch() yields the first activity; follow starts the one it launched, which is cast to
        // MainActivity.
        return (MainActivity) follow(ProgramStartTest.launch());
    }

    /** Starts the activity the given one started, as the system would, and lets the looper settle. */
    static Activity follow(Activity from) throws Exception {
        // Robolectric's getNextStartedActivity removes the intent it returns, so a second call
        // sees only later starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        // Recorded so stopServer tears it down after the test.
        started.add(controller);
        Activity activity = controller.get();
        ProgramStartTest.settle();
        return activity;
    }
    /** Runs the main looper with its clock for the given time, in small steps (app timers fire, background work posts back). */
    static void run(long ms) throws InterruptedException {
        // Time is rounded up to 50 ms steps; e.g. run(120) runs steps at t = 0, 50 and 100, i.e.
        // 150 ms of looper time and about 150 ms of real time, while run(0) does nothing.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50); // the wall clock keeps pace: some of the app's timers count on it
        }
    }

    /** The texts of the dialog shown last. */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty list stands for no dialog, or one already dismissed, so contains checks on it
        // are simply false.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : ProgramStartTest.shownTexts(dialog.getWindow().getDecorView());
    }

    /** A public view field of a fragment's data binding: the view a user taps. */
    static View bound(Fragment fragment, String view) throws Exception {
        // The binding field is private and read by reflection, but getField below finds only
        // public fields of the binding class, hence NoSuchFieldException for any other name.
        Field field = fragment.getClass().getDeclaredField("binding");
        field.setAccessible(true);
        Object binding = field.get(fragment);
        return (View) binding.getClass().getField(view).get(binding);
    }

    /** The match screen's current child (mirror, waiting, chat, onboarding). */
    static Fragment child(MainActivity main) {
        ChatFragment chat = chatFragment(main);
        for (Fragment f : chat.getChildFragmentManager().getFragments()) {
            // The first fragment that is added and has a view counts as current; null while none
            // has one.
            if (f.isAdded() && f.getView() != null) return f;
        }
        return null;
    }

    static ChatFragment chatFragment(MainActivity main) {
        // Only the activity's top-level fragments are searched; an AssertionError marks a screen
        // without the match fragment.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) return (ChatFragment) f;
        }
        throw new AssertionError("no ChatFragment");
    }

    /** Presses Start on the home page; with onboarding done, the app asks the server for a match. */
    static void pressStart(MainActivity main) throws Exception {
        startButton(main).performClick();
        // 1.5 s of looper and wall time, enough for the match request to go out and the state to
        // change in the tests that follow.
        run(1500);
    }

    /** The home page's Start button, once the match screen has switched to the home page (at most 10 s). */
    static View startButton(MainActivity main) throws Exception {
        // The check comes before each step, so it returns at once when the home page is already
        // shown; otherwise 100 steps of run(100) allow about 10 s.
        for (int i = 0; i < 100 && !(child(main) instanceof com.torsano.ui.match.ChatMirrorFragment); i++) run(100);
        return bound(child(main), "startMatchButton");
    }

    /** Taps accept on the waiting screen. */
    static void accept(MainActivity main) throws Exception {
        // On the waiting screen the bound skipButton is the button tapped to accept.
        bound(child(main), "skipButton").performClick();
        run(500);
    }

    /**
     * The other user of a random match: a ScriptedUser (the app's RPC and STOMP clients) with a
     * WebRTC stand-in connection, doing on the match channel what PcManager does: offer or answer,
     * ICE candidates, and the accept message.
     */
    static final class Peer implements PeerConnection.Observer, SdpObserver {
        final ScriptedUser user;
        /**
         * A copy-on-write list, so receivedOf can walk it while pump keeps appending.
         */
        final List<JsonNode> received = new CopyOnWriteArrayList<>();
        MatchResponse match;
        /**
         * initiator comes from the last matchInfo; bye turns true on a BYE and is reset only by
         * matchRandom.
         */
        boolean initiator, bye;
        /**
         * volatile, so a state written in the observer callback, from whatever thread the library
         * calls it on, is seen by the test thread reading it in pumpUntil conditions.
         */
        volatile PeerConnection.IceConnectionState ice = PeerConnection.IceConnectionState.NEW;
        private PeerConnection pc;
        /**
         * Remote candidates held until the connection has a remote description; see pump.
         */
        private final List<IceCandidate> pending = new ArrayList<>();
        /**
         * Filled once in the constructor and reused for the connection, the offer and the answer.
         */
        private final MediaConstraints constraints = new MediaConstraints();

        Peer(String baseUrl) throws Exception {
            // newFacebookId runs first, so "peeruser" gets the counter value that call just
            // produced.
            user = ScriptedUser.signUp(baseUrl, newFacebookId(), "peeruser" + accounts);
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        }

        /**
         * These read match, so they need matchRandom to have run first.
         */
        String channel() { return match.getSignalingInfo().getChannelId(); }
        String clientId() { return match.getSignalingInfo().getClientId(); }
        String matchId() { return match.getMatchId(); }

        /** matchRandom as the app sends it, then the match channel with this side's client id as selector. */
        Peer matchRandom(String preferredGender) throws Exception {
            Map<String, String> options = new HashMap<>();
            // With a null gender the options map stays empty.
            if (preferredGender != null) options.put("PREFERRED_GENDER", preferredGender);
            match = user.service(MatchService.class).matchRandom(new RandomMatchRequest(options, new String[0], null, null));
            // Per-match state is reset, so the same Peer can take a new match after an earlier one
            // ended.
            pc = null;
            pending.clear();
            bye = false;
            ice = PeerConnection.IceConnectionState.NEW;
            // Listening starts only after the response, because the channel and the client id used
            // as selector come from it.
            user.listen(channel(), clientId());
            return this;
        }

        void send(String json) { user.broker().send(channel(), clientId(), json); }

        void acceptMatch() throws Exception { send(JsonUtil.toJson(new MatchAccepted())); }

        /** Handles what arrives on the match channel for the given time while the app's looper runs. */
        void pump(long ms) throws Exception {
            // The window is wall clock; each pass waits for a message, then gives the app 50 ms of
            // looper time.
            long end = System.currentTimeMillis() + ms;
            while (System.currentTimeMillis() < end) {
                JsonNode m = user.await(channel(), null, 20);
                run(50);
                // The flush comes before the new message is handled, so a candidate that arrives
                // now is applied on a later pass at the earliest.
                if (pc != null && pc.getRemoteDescription() != null) { // as PcManager, candidates wait for the offer or answer
                    for (IceCandidate c : pending) pc.addIceCandidate(c);
                    pending.clear();
                }
                if (m == null) continue;
                received.add(m);
                // A message without a type field is a bare text node; Jackson's missing node
                // returns the given default, so the plain string "BYE" yields type "BYE".
                String type = m.path("type").asText(m.asText());
                if (type.equals("BYE")) {
                    bye = true;
                } else if (type.equals("matchInfo")) {
                    initiator = m.path("initiator").asBoolean();
                    // A new connection with an empty ICE server list on every matchInfo; only the
                    // initiator offers, the other side answers from onSetSuccess.
                    pc = new PeerConnectionFactory(null).createPeerConnection(
                            new PeerConnection.RTCConfiguration(new ArrayList<>()), constraints, this);
                    if (initiator) pc.createOffer(this, constraints);
                } else if (type.equals("offer") || type.equals("answer")) {
                    // The message type doubles as the SDP type: "offer" gives OFFER, "answer"
                    // gives ANSWER.
                    pc.setRemoteDescription(this, new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm(type), m.path("sdp").asText()));
                } else if (type.equals("candidate")) {
                    // Field names mirror what onIceCandidate sends: id is sdpMid, label the m-line
                    // index, candidate the SDP line.
                    pending.add(new IceCandidate(m.path("id").asText(), m.path("label").asInt(),
                            m.path("candidate").asText()));
                }
            }
        }

        /** Pumps until the condition holds, for at most the given time (background threads may be slow). */
        void pumpUntil(java.util.function.BooleanSupplier done, long ms) throws Exception {
            long end = System.currentTimeMillis() + ms;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) pump(100);
        }

        /** The first received message of a type, or null. */
        JsonNode receivedOf(String type) {
            // Type is derived as in pump, so a bare "BYE" text is found by receivedOf("BYE").
            for (JsonNode m : received) if (type.equals(m.path("type").asText(m.asText()))) return m;
            return null;
        }

        @Override public void onCreateSuccess(SessionDescription sdp) {
            // The description is JSON-quoted into the same shape pump parses, and sent before it
            // becomes the local description.
            send("{\"type\":\"" + sdp.type.canonicalForm() + "\",\"sdp\":" + JSONObject.quote(sdp.description) + "}");
            pc.setLocalDescription(this, sdp);
        }
        @Override public void onSetSuccess() {
            // For the answering side: setRemoteDescription(offer) succeeds, an answer is created,
            // sent and set locally; that second success finds a local description already there,
            // so no second answer is made.
            if (!initiator && pc.getLocalDescription() == null && pc.getRemoteDescription() != null) pc.createAnswer(this, constraints);
        }
        /**
         * A failed SDP step raises an AssertionError in the callback.
         */
        @Override public void onCreateFailure(String error) { throw new AssertionError(error); }
        @Override public void onSetFailure(String error) { throw new AssertionError(error); }
        @Override public void onIceCandidate(IceCandidate c) {
            send("{\"type\":\"candidate\",\"label\":" + c.sdpMLineIndex + ",\"id\":" + JSONObject.quote(c.sdpMid)
                    + ",\"candidate\":" + JSONObject.quote(c.sdp) + "}");
        }
        /**
         * The only state kept from the observer; the tests wait on CONNECTED through it.
         */
        @Override public void onIceConnectionChange(PeerConnection.IceConnectionState state) { ice = state; }
        @Override public void onSignalingChange(PeerConnection.SignalingState s) { }
        @Override public void onIceConnectionReceivingChange(boolean receiving) { }
        @Override public void onIceGatheringChange(PeerConnection.IceGatheringState s) { }
        @Override public void onIceCandidatesRemoved(IceCandidate[] c) { }
        @Override public void onAddStream(MediaStream stream) { }
        @Override public void onRemoveStream(MediaStream stream) { }
        @Override public void onDataChannel(DataChannel channel) { }
        @Override public void onRenegotiationNeeded() { }
        @Override public void onRelayCandidateGathered() { }
        /**
         * Returns false to the library, which asks whether to try a reconnect.
         */
        @Override public boolean shouldTryReconnect() { return false; }
    }
}
