package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dramezo.api.dto.VideoCallInfo;
import com.dramezo.api.dto.VideoCallStartRequest;
import com.dramezo.api.service.MessagingService;
import com.fasterxml.jackson.databind.JsonNode;
import com.torsano.ApiManager;
import com.torsano.DummyActivity;
import com.torsano.MainActivity;
import com.torsano.ProgramStartTest;
import com.torsano.VideoChatActivity;
import com.torsano.android.R;

import org.junit.Test;

/** Jobs J28-J34 (friends, profile card, calls, blocked list, who liked me) between two users. */
public class FriendJobsTest extends FriendJobsBase {

    @Test
    public void friendListShowsTheFriend() throws Exception {
        MainActivity main = mainWithFriend();
        click(main.findViewById(R.id.friend_list_button));
        Activity list = follow(main);
        assertTrue(texts(list).contains(peerName()));
    }

    /** Opens the room with the peer and presses the call button (J31 from the chat room). */
    private Activity callFromRoom(MainActivity main) throws Exception {
        Activity room = openRoomFromList(main);
        click(room.findViewById(R.id.activateVideoCallButton));
        click(room.findViewById(R.id.input_wrapper_videocall_button));
        return follow(room);
    }

    /** J31 + J32: a call on the free quota rings at the peer; I hang up while it rings. */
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

    /** J33: the user I blocked is listed under settings' blocked friends, and unblocking frees them. */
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

    /** J28 + J30: a friend's row opens the profile card; its options block the friend. */
    @Test
    public void aFriendsProfileCardBlocksTheFriend() throws Exception {
        MainActivity main = mainWithFriend();
        click(main.findViewById(R.id.friend_list_button));
        Activity list = follow(main);
        android.view.View row = withText(list.getWindow().getDecorView(), peerName());
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (android.view.View) row.getParent();
        click(row);
        Activity card = follow(list);
        assertEquals(com.torsano.ui.friend.ProfilePopupActivity.class, card.getClass());
        assertEquals(me, peer.service(com.dramezo.api.service.UserProfileService.class).getUserAttractionHistoryList(
                new com.dramezo.api.dto.PagedListRequest(null, 100)).getList().get(0).getFriendId()); // "profile viewed" reached the peer

        java.lang.reflect.Field binding = card.getClass().getDeclaredField("binding");
        binding.setAccessible(true);
        click(((com.torsano.databinding.ProfilePopupBinding) binding.get(card)).closeButton); // the options button
        android.widget.ListView options = find(dialog().getWindow().getDecorView(), android.widget.ListView.class);
        options.performItemClick(null, 0, 0); // "Block"
        settle();
        assertTrue(texts(dialog()).contains(card.getString(R.string.friendlist_block_warning)));
        click(dialog().findViewById(android.R.id.button1));
        com.dramezo.api.dto.BlockingInfo[] blocked = ApiManager.createApiProxy(
                com.dramezo.api.service.BlockingService.class).listBlockings();
        assertEquals(1, blocked.length);
        assertTrue(card.isFinishing());
    }

    /** J29: the friend list's search bar finds my friend by part of the name, locally. */
    @Test
    public void searchingMyFriendsFindsThePeer() throws Exception {
        MainActivity main = mainWithFriend();
        click(main.findViewById(R.id.friend_list_button));
        Activity list = follow(main);
        click(list.findViewById(R.id.searchBar));
        Activity search = follow(list);
        ((android.widget.EditText) search.findViewById(R.id.search_bar)).setText(peerName().substring(0, 6));
        settle();
        assertTrue(texts(search).contains(peerName()));
        ((android.widget.EditText) search.findViewById(R.id.search_bar)).setText("nobody-by-that-name");
        settle();
        assertTrue(!texts(search).contains(peerName()));
    }

    /** J34: a user who viewed my profile is listed in my notifications (who liked / viewed me). */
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
