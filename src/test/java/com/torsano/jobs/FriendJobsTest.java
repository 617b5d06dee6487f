package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dramezo.api.dto.VideoCallInfo;
import com.dramezo.api.dto.VideoCallStartRequest;
import com.dramezo.api.service.MessagingService;
import com.fasterxml.jackson.databind.JsonNode;
import com.torsano.ApiManager;
import com.torsano.ChatFragment;
import com.torsano.ChatState;
import com.torsano.VideoChatFragment;
import com.torsano.DummyActivity;
import com.torsano.PassingDummyActivity;
import com.torsano.MainActivity;
import com.torsano.ProgramStartTest;
import com.torsano.VideoChatActivity;
import com.torsano.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs (friends, profile card, calls, blocked list, who liked me) between two users. */
public class FriendJobsTest extends FriendJobsBase {

    @Test
    public void friendListShowsTheFriend() throws Exception {
        MainActivity main = mainWithFriend();
        click(main.findViewById(R.id.friend_list_button));
        Activity list = follow(main);
        for (int i = 0; i < 10 && !texts(list).contains(peerName()); i++) settle(); // the list syncs in the background
        assertTrue(texts(list).contains(peerName()));
    }

    /** Opens the room with the peer and presses the call button (from the chat room). */
    private Activity callFromRoom(MainActivity main) throws Exception {
        Activity room = openRoomFromList(main);
        click(room.findViewById(R.id.activateVideoCallButton));
        click(room.findViewById(R.id.input_wrapper_videocall_button));
        return follow(room);
    }

    /** A call on the free quota rings at the peer; I hang up while it rings. */
    @Test
    public void aCallPlacedOnTheFreeQuotaRingsAtThePeerAndIsHungUp() throws Exception {
        MainActivity main = mainWithFriend();
        Activity dummy = callFromRoom(main);
        assertEquals(DummyActivity.class, dummy.getClass());
        Activity call = follow(dummy);
        assertEquals(VideoChatActivity.class, call.getClass());
        assertTrue(call.getIntent().getBooleanExtra("isInitiator", false));
        JsonNode ring = peer.awaitPush("videoCallCreated", 5000);
        assertEquals(threadId, ring.path("messageThreadId").asText());
        assertEquals(20, server.gems(me)); // free quota: no gems spent

        click(call.findViewById(R.id.callerCancel));
        JsonNode canceled = peer.awaitPush("videoCallCanceled", 5000);
        assertTrue(canceled.path("caller").asBoolean());
        assertTrue(lastMessageSeenByPeer().endsWith("CANCELED"));
        assertTrue(call.isFinishing());
    }

    /** Caller: the peer answers over the WebRTC stand-in, the call connects, I hang up. */
    @Test
    public void aCallAnsweredByThePeerConnectsAndIsHungUp() throws Exception {
        MainActivity main = mainWithFriend();
        Activity dummy = callFromRoom(main);
        JsonNode ring = peer.awaitPush("videoCallCreated", 5000);
        VideoCallInfo info = com.torsano.util.jsonrpc.JsonUtil.getMapper().treeToValue(ring.path("videoCallInfo"), VideoCallInfo.class);
        CallPeer callee = new CallPeer(info.getSignalingInfo(), false); // the peer's app answers and listens
        Activity call = follow(dummy);
        callee.pumpUntil(() -> VideoChatFragment.currentChatState == ChatState.CHAT
                && callee.ice == org.webrtc.PeerConnection.IceConnectionState.CONNECTED, 15000);
        assertEquals(ChatState.CHAT, VideoChatFragment.currentChatState);
        assertEquals(View.VISIBLE, call.findViewById(R.id.callLayer).getVisibility());
        assertTrue(lastMessageSeenByPeer().endsWith("ANSWERED")); // startVideoCall reached the server

        // Report: the button reaches BaseCallFragment.reportUser, which asks for a reason; cancelled here.
        click(MatchJobsBase.bound(call.getFragmentManager().findFragmentById(R.id.videochat_fragment), "reportButton"));
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains("Report abusive language and block"));
        dialog().cancel();
        settle();

        click(call.findViewById(R.id.endCall));
        click(dialog().findViewById(android.R.id.button1));
        callee.pumpUntil(() -> callee.received.contains("BYE"), 10000);
        assertTrue(callee.received.contains("BYE"));
        assertTrue(lastMessageSeenByPeer().endsWith("FINISHED"));
        assertTrue(call.isFinishing());
    }

    /** PassingDummyActivity started by the incoming call's intent, then what it starts (the call screen). */
    private static Activity passOn(android.content.Intent passing) throws Exception {
        Activity dummy = Robolectric.buildActivity(PassingDummyActivity.class, passing).setup().get();
        settle();
        return follow(dummy);
    }

    /** The peer calls me: what the push starts (PassingDummyActivity). */
    private android.content.Intent incomingCall(VideoCallInfo[] callerInfo) throws Exception {
        callerInfo[0] = peer.service(MessagingService.class).createVideoCall(new VideoCallStartRequest(threadId, false)); // paid in gems
        android.content.Intent passing = null;
        for (int i = 0; i < 20 && passing == null; i++) {
            settle();
            passing = nextFromApp();
        }
        assertNotNull("the incoming call started nothing", passing);
        return passing;
    }

    /** The peer calls me: the push opens the ringing call screen (callee buttons). */
    private Activity ringingCallFromPeer(VideoCallInfo[] callerInfo) throws Exception {
        Activity call = passOn(incomingCall(callerInfo));
        assertEquals(VideoChatActivity.class, call.getClass());
        assertEquals(View.VISIBLE, call.findViewById(R.id.calleeLayer).getVisibility());
        assertTrue(texts(call).contains(peerName()));
        return call;
    }

    /** Callee: the passing screen recreated (e.g. rotated) before the call screen starts still starts it. */
    @Test
    public void anIncomingCallSurvivesItsPassingScreenBeingRecreated() throws Exception {
        mainWithFriend();
        org.robolectric.android.controller.ActivityController<PassingDummyActivity> dummy =
                Robolectric.buildActivity(PassingDummyActivity.class, incomingCall(new VideoCallInfo[1])).setup();
        dummy.recreate(); // before its 200 ms delay has run
        settle();
        assertEquals(java.util.Collections.singletonList(VideoChatActivity.class.getName()), startedByPassingScreens());
        assertTrue("the passing screen stays while the call screen runs", !dummy.get().isFinishing());

        dummy.recreate(); // once the call screen is up, a recreated passing screen only finishes
        settle();
        assertTrue("a recreated passing screen whose call screen is up finishes", dummy.get().isFinishing());
        assertEquals(java.util.Collections.emptyList(), startedByPassingScreens());
    }

    /**
     * The screens started since the last call, less passing screens: only the push handler starts those.
     * Earlier tests' main screens are never destroyed and their push handlers still follow the login, so
     * one of them may start a second passing screen for the same call while another starts the first.
     */
    private static java.util.List<String> startedByPassingScreens() {
        java.util.List<String> started = new java.util.ArrayList<>();
        for (android.content.Intent i; (i = nextFromApp()) != null; ) {
            if (!i.getComponent().getClassName().equals(PassingDummyActivity.class.getName())) started.add(i.getComponent().getClassName());
        }
        return started;
    }

    /** Callee: I answer the peer's call, it connects over the WebRTC stand-in, we text, the peer hangs up. */
    @Test
    public void anIncomingCallIsAnsweredAndThePeerHangsUp() throws Exception {
        mainWithFriend();
        VideoCallInfo[] caller = new VideoCallInfo[1];
        Activity call = ringingCallFromPeer(caller);
        click(call.findViewById(R.id.calleeAnswer));
        CallPeer callerSide = new CallPeer(caller[0].getSignalingInfo(), true); // offers once I listen
        callerSide.pumpUntil(() -> VideoChatFragment.currentChatState == ChatState.CHAT
                && callerSide.ice == org.webrtc.PeerConnection.IceConnectionState.CONNECTED, 15000);
        assertEquals(ChatState.CHAT, VideoChatFragment.currentChatState);
        assertTrue(lastMessageSeenByPeer().endsWith("ANSWERED"));
        // text chat in the call: my line reaches the peer; the peer's line shows on my call screen
        click(call.findViewById(R.id.text_chat_button));
        ((android.widget.EditText) dialog().findViewById(R.id.text_chat_input_edittext)).setText("hi in the call");
        click(dialog().findViewById(R.id.text_chat_send_button));
        callerSide.pumpUntil(() -> callerSide.received.contains("hi in the call"), 10000);
        assertTrue(callerSide.received.toString(), callerSide.received.contains("hi in the call"));
        peer.service(MessagingService.class).sendTextChatInVideoCall(new com.dramezo.api.dto.VideoCallTextChatRequest(
                threadId, caller[0].getMessageSeqNo(), "hello in the call", true, "uid-call"));
        callerSide.pumpUntil(() -> texts(call).contains("hello in the call"), 10000);
        assertTrue(texts(call).toString(), texts(call).contains("hello in the call"));

        callerSide.send("BYE"); // the peer's app hangs up
        callerSide.pumpUntil(call::isFinishing, 10000);
        assertTrue(call.isFinishing());
        assertTrue(lastMessageSeenByPeer().endsWith("FINISHED"));
    }

    /** Callee: declining tells the caller; blocking a second call's caller blocks them. */
    @Test
    public void anIncomingCallIsDeclinedAndTheNextBlocksTheCaller() throws Exception {
        mainWithFriend();
        Activity call = ringingCallFromPeer(new VideoCallInfo[1]);
        click(call.findViewById(R.id.calleeDecline));
        JsonNode declined = peer.awaitPush("videoCallCanceled", 5000);
        assertTrue(!declined.path("caller").asBoolean());
        assertTrue(lastMessageSeenByPeer().endsWith("DECLINED"));
        assertTrue(call.isFinishing());

        call = ringingCallFromPeer(new VideoCallInfo[1]);
        click(call.findViewById(R.id.calleeBlock));
        assertTrue(texts(dialog()).contains(call.getString(R.string.friendlist_block_warning)));
        click(dialog().findViewById(android.R.id.button1));
        assertEquals(peerName(), ApiManager.createApiProxy(com.dramezo.api.service.BlockingService.class)
                .listBlockings()[0].getBlockedUserSimpleName());
        assertTrue(call.isFinishing());
    }

    /** A friend's call during a random match asks me; Decline keeps the match, OK ends it and opens the call. */
    @Test
    public void aFriendsCallDuringAMatchIsDeclinedThenTakenEndingTheMatch() throws Exception {
        ApiManager.setOnboardingCounter(3);
        MainActivity main = mainWithFriend();
        MatchJobsBase.pressStart(main);
        MatchJobsBase.Peer stranger = new MatchJobsBase.Peer(server.baseUrl()).matchRandom(null);
        stranger.pumpUntil(() -> ChatFragment.currentState == ChatState.WAITING, 10000);
        MatchJobsBase.accept(main);
        stranger.acceptMatch();
        stranger.pumpUntil(() -> ChatFragment.currentState == ChatState.CHAT, 10000);
        assertEquals(ChatState.CHAT, ChatFragment.currentState);

        peer.service(MessagingService.class).createVideoCall(new VideoCallStartRequest(threadId, false));
        stranger.pumpUntil(() -> dialog() != null && dialog().isShowing() && asksToTakeTheCall(), 10000);
        click(dialog().findViewById(android.R.id.button2)); // Decline
        JsonNode declined = peer.awaitPush("videoCallCanceled", 5000);
        assertTrue(!declined.path("caller").asBoolean());
        assertTrue(lastMessageSeenByPeer().endsWith("DECLINED"));
        assertEquals(ChatState.CHAT, ChatFragment.currentState); // the match goes on

        peer.service(MessagingService.class).createVideoCall(new VideoCallStartRequest(threadId, false)); // paid in gems
        stranger.pumpUntil(() -> dialog() != null && dialog().isShowing() && asksToTakeTheCall(), 10000);
        assertTrue(asksToTakeTheCall());
        click(dialog().findViewById(android.R.id.button1));
        stranger.pumpUntil(() -> ChatFragment.currentState != ChatState.CHAT, 10000);
        assertTrue(ChatFragment.currentState != ChatState.CHAT); // the match ended (stopped, then idle)
        Activity call = null;
        for (int i = 0; i < 20 && call == null; i++) {
            settle();
            android.content.Intent passing = nextFromApp();
            if (passing != null) call = passOn(passing);
        }
        assertEquals(VideoChatActivity.class, call.getClass());
        assertTrue(!call.getIntent().getBooleanExtra("isInitiator", true));
    }

    /** The dialog asks whether to take the peer's video call (its text carries a direction mark). */
    private boolean asksToTakeTheCall() {
        String shown = String.join(" ", texts(dialog()));
        return shown.contains(dialog().getContext().getString(R.string.video_call)) && shown.contains(peerName());
    }

    /** The star on a friend's profile card makes the friend a favourite on the server. */
    @Test
    public void theProfileCardsStarMakesTheFriendAFavourite() throws Exception {
        MainActivity main = mainWithFriend();
        Activity card = openCard(main);
        java.lang.reflect.Field binding = card.getClass().getDeclaredField("binding");
        binding.setAccessible(true);
        android.view.View star = ((com.torsano.databinding.ProfilePopupBinding) binding.get(card)).favoriteButton;
        assertTrue(star.isShown());
        click(star);
        for (int i = 0; i < 40 && !favourite(); i++) settle();
        assertTrue(favourite());
    }

    private boolean favourite() throws Exception {
        return Boolean.TRUE.equals(ApiManager.createApiProxy(com.dramezo.api.service.FriendService.class)
                .getFriendInfo(peer.userId()).getFavorite());
    }

    /** The friend list's row of the peer, tapped: the profile card. */
    private Activity openCard(MainActivity main) throws Exception {
        click(main.findViewById(R.id.friend_list_button));
        Activity list = follow(main);
        android.view.View row = withText(list.getWindow().getDecorView(), peerName());
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (android.view.View) row.getParent();
        click(row);
        return follow(list);
    }

    @Test
    public void withNoFreeQuotaAndNoGemsTheCallIsRefused() throws Exception {
        MainActivity main = mainWithFriend();
        VideoCallInfo first = ApiManager.createApiProxy(MessagingService.class)
                .createVideoCall(new VideoCallStartRequest(threadId, true)); // uses today's free call
        assertNotNull(first);
        server.setGems(me, 0);
        Activity dummy = callFromRoom(main);
        assertTrue(String.join(" ", texts(dialog())).contains("1 free video calls every 24 hours"));
        click(dialog().findViewById(android.R.id.button1));
        assertTrue(texts(dialog()).contains("Not enough gems"));
        assertEquals(0, server.gems(me));
    }

    /** The user I blocked is listed under settings' blocked friends, and unblocking frees them. */
    @Test
    public void aBlockedUserIsListedAndUnblocked() throws Exception {
        MainActivity main = mainWithFriend();
        com.dramezo.api.service.BlockingService blocking = ApiManager.createApiProxy(com.dramezo.api.service.BlockingService.class);
        blocking.blockFriend(peer.userId()); // as the chat room's "block" does
        main.startActivity(com.torsano.util.Navigator.moreIntent(main)); // as the profile screen's settings button does
        Activity more = follow(main);
        click(more.findViewById(R.id.blocked_friends));
        Activity blocked = follow(more);
        android.widget.ListView list = find(blocked.getWindow().getDecorView(), android.widget.ListView.class);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(peerName(), ((android.widget.TextView) row.findViewById(R.id.item_list_abnormal_friend_name)).getText().toString());

        click(row.findViewById(R.id.item_list_abnormal_friend_button));
        click(dialog().findViewById(android.R.id.button1));
        assertEquals(0, blocking.listBlockings().length);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A friend's row opens the profile card; its options block the friend. */
    @Test
    public void aFriendsProfileCardBlocksTheFriend() throws Exception {
        MainActivity main = mainWithFriend();
        Activity card = openCard(main);
        assertEquals(com.torsano.ui.friend.ProfilePopupActivity.class, card.getClass());
        assertEquals(me, peer.service(com.dramezo.api.service.UserProfileService.class).getUserAttractionHistoryList(
                new com.dramezo.api.dto.PagedListRequest(null, 100)).getList().get(0).getFriendId()); // "profile viewed" reached the peer

        java.lang.reflect.Field binding = card.getClass().getDeclaredField("binding");
        binding.setAccessible(true);
        click(((com.torsano.databinding.ProfilePopupBinding) binding.get(card)).closeButton); // the options button
        android.widget.ListView options = find(dialog().getWindow().getDecorView(), android.widget.ListView.class);
        options.performItemClick(null, 0, 0); // "Block"
        ProgramStartTest.settleUntil(() -> texts(dialog()).contains(card.getString(R.string.friendlist_block_warning)));
        assertTrue(texts(dialog()).contains(card.getString(R.string.friendlist_block_warning)));
        click(dialog().findViewById(android.R.id.button1));
        com.dramezo.api.dto.BlockingInfo[] blocked = ApiManager.createApiProxy(
                com.dramezo.api.service.BlockingService.class).listBlockings();
        assertEquals(1, blocked.length);
        assertTrue(card.isFinishing());
    }

    /** The friend list's search bar finds my friend by part of the name, locally. */
    @Test
    public void searchingMyFriendsFindsThePeer() throws Exception {
        MainActivity main = mainWithFriend();
        click(main.findViewById(R.id.friend_list_button));
        Activity list = follow(main);
        click(list.findViewById(R.id.searchBar));
        Activity search = follow(list);
        ((android.widget.EditText) search.findViewById(R.id.search_bar)).setText(peerName().substring(0, 6));
        ProgramStartTest.settleUntil(() -> texts(search).contains(peerName()));
        assertTrue(texts(search).contains(peerName()));
        ((android.widget.EditText) search.findViewById(R.id.search_bar)).setText("nobody-by-that-name");
        ProgramStartTest.settleUntil(() -> !texts(search).contains(peerName()));
        assertTrue(!texts(search).contains(peerName()));
    }

    /** A user who viewed my profile is listed in my notifications (who liked / viewed me). */
    @Test
    public void whoViewedMeListsThePeer() throws Exception {
        MainActivity main = mainWithFriend();
        peer.service(com.dramezo.api.service.UserProfileService.class).sendNotificationForProfileViewed(me);
        main.startActivity(com.torsano.util.Navigator.profileEditIntent(main, true)); // the "recent notifications" entry
        Activity profile = follow(main);
        android.app.DialogFragment list = (android.app.DialogFragment) profile.getFragmentManager()
                .findFragmentByTag("NotificationList");
        assertNotNull("notification list shown", list);
        assertTrue(ProgramStartTest.shownTexts(list.getDialog().getWindow().getDecorView())
                .contains(peerName() + " visited your profile"));
    }

    /** The first shown text view under root with exactly the given text. */
    private static android.view.View withText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
