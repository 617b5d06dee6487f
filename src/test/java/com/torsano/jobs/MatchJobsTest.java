package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dramezo.api.dto.IceServerInfo;
import com.dramezo.api.dto.InMatchFriendRequest;
import com.dramezo.api.dto.MatchAbortionRequest;
import com.dramezo.api.dto.PagedListRequest;
import com.dramezo.api.dto.TextChatRequest;
import com.dramezo.api.service.MatchService;
import com.dramezo.api.service.UserProfileService;
import com.torsano.ApiManager;
import com.torsano.ChatFragment;
import com.torsano.ChatState;
import com.torsano.MainActivity;
import com.torsano.PcManager;
import com.torsano.ProgramStartTest;
import com.torsano.android.R;
import com.torsano.ui.match.FriendState;
import com.torsano.ui.match.MatchViewModel;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.PeerConnection;

/** Random matches between the app's user and a scripted second user through the StubServer. */
@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest extends MatchJobsBase {

    /** The app's user, past onboarding, on the home page. */
    private MainActivity home() throws Exception {
        ApiManager.setOnboardingCounter(3);
        return signedInMain();
    }

    /** The app's user presses Start, the peer asks for a match too; both accept; returns when connected. */
    private Peer matched(MainActivity main) throws Exception {
        pressStart(main);
        assertEquals(ChatState.FINDING, ChatFragment.currentState);
        Peer peer = new Peer(server.baseUrl()).matchRandom(null);
        peer.pumpUntil(() -> ChatFragment.currentState == ChatState.WAITING, 10000);
        assertEquals(ChatState.WAITING, ChatFragment.currentState);
        accept(main);
        peer.acceptMatch();
        peer.pumpUntil(() -> ChatFragment.currentState == ChatState.CHAT && peer.ice == PeerConnection.IceConnectionState.CONNECTED, 10000);
        assertEquals(ChatState.CHAT, ChatFragment.currentState);
        return peer;
    }

    private static MatchViewModel matchState(MainActivity main) {
        return chatFragment(main).getMatchState();
    }

    @Test
    public void randomMatchConnectsBothThenNextFindsANewMatch() throws Exception {
        MainActivity main = home();
        Peer peer = matched(main);
        assertEquals(PeerConnection.IceConnectionState.CONNECTED, peer.ice);
        // the app's accept and the server's signalling come from different senders, so the accept may come last
        peer.pumpUntil(() -> peer.receivedOf("matchAccepted") != null, 5000);
        assertNotNull(peer.receivedOf("matchAccepted"));
        assertNotNull(peer.receivedOf(peer.initiator ? "answer" : "offer"));

        peer.pumpUntil(() -> false, 5500); // the "hold" before next counts on the wall clock
        bound(child(main), "matchButton").performClick();
        peer.pumpUntil(() -> peer.bye && ChatFragment.currentState == ChatState.FINDING, 10000);
        assertTrue(peer.bye);
        assertEquals(ChatState.FINDING, ChatFragment.currentState);

        Peer second = new Peer(server.baseUrl()).matchRandom(null);
        second.pumpUntil(() -> ChatFragment.currentState == ChatState.WAITING, 10000);
        assertEquals(ChatState.WAITING, ChatFragment.currentState);
    }

    @Test
    public void aConnectedMatchShowsNoNetworkErrorOneWithoutIceServersDoes() throws Exception {
        MainActivity main = home();
        Peer peer = matched(main);
        int before = networkErrors(main); // the app's first calls, at its start, may have met a closed port
        // PcManager checks its candidates 5 s (wall clock) after its offer or answer, which came before it connected
        long checked = System.currentTimeMillis() + 5500;
        peer.pumpUntil(() -> System.currentTimeMillis() > checked, 10000);
        assertEquals(LoginJobsBase.toastTexts().toString(), before, networkErrors(main));

        // Without ICE servers the next connection has a host candidate only, and the check says so.
        pcManager(main).updateIceServers(new IceServerInfo[0]);
        bound(child(main), "matchButton").performClick();
        peer.pumpUntil(() -> peer.bye && ChatFragment.currentState == ChatState.FINDING, 10000);
        Peer second = new Peer(server.baseUrl()).matchRandom(null);
        second.pumpUntil(() -> ChatFragment.currentState == ChatState.WAITING, 10000);
        accept(main);
        second.acceptMatch();
        second.pumpUntil(() -> networkErrors(main) > before, 20000);
        assertTrue(LoginJobsBase.toastTexts().toString(), networkErrors(main) > before);
    }

    private static int networkErrors(MainActivity main) {
        return java.util.Collections.frequency(LoginJobsBase.toastTexts(), "(100) " + main.getString(R.string.error_network));
    }

    private static PcManager pcManager(MainActivity main) throws Exception {
        java.lang.reflect.Field field = com.torsano.BaseCallFragment.class.getDeclaredField("pcManager");
        field.setAccessible(true);
        return (PcManager) field.get(chatFragment(main));
    }

    @Test
    public void matchAbortedByPeerThenRatingTheLastMatch() throws Exception {
        MainActivity main = home();
        Peer peer = matched(main);
        peer.user.service(MatchService.class).abortMatch(new MatchAbortionRequest(peer.matchId(), false));
        peer.send("BYE");
        peer.pumpUntil(() -> ChatFragment.currentState == ChatState.FINDING || ChatFragment.currentState == ChatState.START, 10000);
        assertTrue(ChatFragment.currentState == ChatState.FINDING || ChatFragment.currentState == ChatState.START);

        // The assess popup of the finding screen rates the match that just ended.
        bound(child(main), "assessGoodButton").performClick();
        UserProfileService peerProfile = peer.user.service(UserProfileService.class);
        int rated = 0;
        for (int i = 0; i < 40 && rated == 0; i++) {
            run(250);
            rated = peerProfile.getUserAttractionHistoryList(new PagedListRequest(null, 100)).getList().size();
        }
        assertEquals(1, rated);
    }

    @Test
    public void textChatDuringAMatch() throws Exception {
        MainActivity main = home();
        Peer peer = matched(main);
        peer.user.service(MatchService.class).sendTextChat(new TextChatRequest(peer.matchId(), "hello there", true, null, "uid-1"));
        peer.pumpUntil(() -> ProgramStartTest.shownTexts(main.getWindow().getDecorView()).contains("hello there"), 10000);
        assertTrue(ProgramStartTest.shownTexts(main.getWindow().getDecorView()).toString(),
                ProgramStartTest.shownTexts(main.getWindow().getDecorView()).contains("hello there"));
    }

    @Test
    public void friendRequestDuringAMatchAndItsAcceptance() throws Exception {
        MainActivity main = home();
        Peer peer = matched(main);
        bound(child(main), "stateIcon").performClick();
        peer.pumpUntil(() -> peer.receivedOf("friendRequested") != null, 10000);
        assertNotNull(peer.receivedOf("friendRequested"));
        assertEquals(FriendState.FRIEND_REQUEST_SENT, matchState(main).getMatchInstance().getFriendState());

        peer.user.service(MatchService.class).requestFriend(new InMatchFriendRequest(peer.matchId()));
        peer.pumpUntil(() -> peer.receivedOf("friendAccepted") != null, 10000);
        assertNotNull(peer.receivedOf("friendAccepted"));
        assertEquals(FriendState.FRIEND, matchState(main).getMatchInstance().getFriendState());
    }

    @Test
    public void manualReportOfThePeer() throws Exception {
        MainActivity main = home();
        matched(main);
        bound(child(main), "reportButton").performClick();
        run(1000);
        // The report button reaches BaseCallFragment.reportUser, which asks for a reason.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Abusive language"));
    }

    @Test
    public void genderFilterRefusedWhenGemsAreShort() throws Exception {
        ApiManager.setOnboardingCounter(3);
        MainActivity main = signedInMain(1); // MOJO_UP costs 2 on the server
        bound(child(main), "filterButton").performClick();
        run(500);
        android.app.Fragment filter = child(main).getChildFragmentManager().findFragmentById(R.id.gender_filter_popup_container);
        bound(filter, "femaleButton").performClick();
        for (int i = 0; i < 20 && !dialogTexts().contains("Gems required"); i++) run(250); // after the loading dialog
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Gems required"));
    }

    @Test
    public void suspendedUsersMatchAttemptShowsTheSuspensionDialog() throws Exception {
        MainActivity main = home();
        server.suspend(myId, "VERBAL_ABUSE", 3);
        pressStart(main);
        assertFalse(dialogTexts().isEmpty());
        assertTrue(ChatFragment.currentState != ChatState.FINDING);
    }

    @Test
    public void onboardingDemoMatchesForAFirstTimeUser() throws Exception {
        ApiManager.setOnboardingCounter(0);
        ApiManager.setOnboardingLastSeenTime(0);
        MainActivity main = signedInMain();
        // Start -> loading screen, which downloads OnBoardingVideo1 from the server's file store -> the demo match.
        startButton(main).performClick();
        awaitState(ChatState.ONBOARDING_PLAYING);
        assertEquals("Generated by the stub server; onboarding video 1.\n", onboardingVideo(main));
        // The ExoPlayer stand-in plays nothing (playback never ends); close goes back home.
        bound(child(main), "chatCloseButton").performClick();
        awaitState(ChatState.INIT);

        // Start again once the step's delay is over: the step for the user's gender (video 2 female, 3 male).
        ApiManager.setOnboardingLastSeenTime(1);
        startButton(main).performClick();
        awaitState(ChatState.ONBOARDING_PLAYING);
        boolean female = "FEMALE".equals(com.torsano.login.LoginManager2.getUserProfileInfo().getGender());
        assertEquals("Generated by the stub server; onboarding video " + (female ? 2 : 3) + ".\n", onboardingVideo(main));
        // Its next button ends the tutorial with a real match search.
        bound(child(main), "nextMatchButton").performClick();
        awaitState(ChatState.FINDING);
    }

    @Test
    public void safeMatchTurnedOnByTheServerSamplesAtItsInterval() throws Exception {
        server.setFeatureOption("enableSafeMatch", true);
        MainActivity main = home();
        Peer peer = matched(main);
        // With safe match on, the match request reports the detector's sampling interval and latency.
        assertEquals(1000, myMatchRequests().get(0).path("lsmim").asInt());
        assertEquals(0, myMatchRequests().get(0).path("lsmalm").asInt());

        peer.user.service(MatchService.class).abortMatch(new MatchAbortionRequest(peer.matchId(), false));
        peer.send("BYE");
        peer.pumpUntil(() -> myMatchRequests().size() == 2, 15000);
        // The matchInfo's safeMatchIntervalMs (2000) reached the detector at match start.
        assertEquals(2000, myMatchRequests().get(1).path("lsmim").asInt());
        // No remote frame reaches the detector here, so nothing was classified: no report suggestion.
        assertNull(main.getFragmentManager().findFragmentByTag("ReportDialogFragment"));
        assertTrue(server.recorded("reportMatch").isEmpty());
    }

    @Test
    public void peerIsHiddenUntilItsFaceShows() throws Exception {
        ApiManager.setPeerFaceRecognitionEnabled(true);
        MainActivity main = home();
        Peer peer = matched(main);
        View cancel = bound(child(main), "cancelButton");
        assertFalse(matchState(main).getPeerBlind()); // nothing known yet: shown
        // The peer's face tracking says no face -> hidden behind the overlay with its cancel button.
        peer.send("{\"type\":\"faceDetection\",\"faceDetected\":\"FACE_NOT_DETECTED\"}");
        peer.pumpUntil(() -> matchState(main).getPeerBlind() && cancel.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        peer.send("{\"type\":\"faceDetection\",\"faceDetected\":\"FACE_DETECTED\"}");
        peer.pumpUntil(() -> !matchState(main).getPeerBlind() && cancel.getVisibility() == View.GONE, 10000);
        assertEquals(View.GONE, cancel.getVisibility());
        // Cancel shows the peer anyway.
        peer.send("{\"type\":\"faceDetection\",\"faceDetected\":\"FACE_NOT_DETECTED\"}");
        peer.pumpUntil(() -> cancel.getVisibility() == View.VISIBLE, 10000);
        cancel.performClick();
        for (int i = 0; i < 40 && cancel.getVisibility() != View.GONE; i++) run(250);
        assertFalse(matchState(main).getPeerBlind());
        assertEquals(View.GONE, cancel.getVisibility());
    }

    @Test
    public void abuseWarningAndBanOnAMatchAttempt() throws Exception {
        MainActivity main = home();
        server.warnAbuse(myId, "VERBAL_ABUSE");
        pressStart(main);
        for (int i = 0; i < 40 && !String.valueOf(dialogTexts()).contains(main.getString(R.string.abuse_warning)); i++) run(250);
        assertTrue(dialogTexts().toString(), String.valueOf(dialogTexts()).contains(main.getString(R.string.abuse_warning)));
        assertTrue(ChatFragment.currentState != ChatState.FINDING);

        // Banned: the session is gone, the re-login is refused, the app goes back to the login screen, which says so.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        server.ban(myId, "VERBAL_ABUSE");
        startButton(main).performClick();
        for (int i = 0; i < 60 && !main.isFinishing(); i++) run(250);
        assertTrue(main.isFinishing());
        android.app.Activity login = follow(main);
        assertTrue(login instanceof com.torsano.LoginActivity);
        assertTrue(LoginJobsBase.toastTexts().toString(),
                LoginJobsBase.toastTexts().contains(login.getString(R.string.error_this_account_is_banned)));
    }

    /** The randomMatchContext of the app user's match requests, as the server received them. */
    private List<JsonNode> myMatchRequests() {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode r : server.recorded("matchRandom")) {
            if (myId.equals(r.path("userId").asText())) list.add(r.path("params").path(0).path("randomMatchContext"));
        }
        return list;
    }

    private static void awaitState(ChatState state) throws InterruptedException {
        for (int i = 0; i < 80 && ChatFragment.currentState != state; i++) run(250);
        assertEquals(state, ChatFragment.currentState);
    }

    /** The content of the file the onboarding video screen plays. */
    private static String onboardingVideo(MainActivity main) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(matchState(main).getLastStatus())), "UTF-8");
    }

    @Test
    public void liveAnnouncementIsShown() throws Exception {
        MainActivity main = home();
        server.announce("Maintenance", "Back in five minutes");
        for (int i = 0; i < 40 && !dialogTexts().contains("Back in five minutes"); i++) run(250);
        assertTrue(dialogTexts().contains("Back in five minutes"));
    }

    @Test
    public void mainScreenPagesEventRoutesAndHomeButtons() throws Exception {
        MainActivity main = home();
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem()); // Discover/home is the default page
        bound(child(main), "messageListButton").performClick(); // the home page buttons
        ProgramStartTest.settleUntil(() -> pager.getCurrentItem() == 0);
        assertEquals(0, pager.getCurrentItem());
        de.greenrobot.event.EventBus.getDefault().post(new com.torsano.event.EventShow(
                com.torsano.event.EventShow.ShowComponent.HISTORY)); // the EventShow route
        ProgramStartTest.settleUntil(() -> pager.getCurrentItem() == 2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        run(500);
        bound(child(main), "profileImage").performClick();
        assertEquals(com.torsano.ui.friend.UserProfileEditActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        bound(child(main), "friendListButton").performClick();
        assertTrue(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName()
                .endsWith("FriendListActivity"));
    }
}
