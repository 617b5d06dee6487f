package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dramezo.api.dto.TextMessageSendRequest;
import com.dramezo.api.service.MessagingService;
import com.fasterxml.jackson.databind.JsonNode;
import com.torsano.MainActivity;
import com.torsano.android.R;

import org.junit.Test;

/** Jobs J35-J38 (conversation list, chat room, chat photos, match history) between two users. */
public class MessageJobsTest extends FriendJobsBase {

    @Test
    public void textMessagesBothWaysAreShownAndAcked() throws Exception {
        MainActivity main = mainWithFriend();
        Activity room = openRoomFromList(main);
        assertTrue(shownMessages(room).contains("hello from peer"));
        JsonNode acked = peer.awaitPush("messageAcked", 5000);
        assertNotNull("my room acks the peer's message", acked);

        ((EditText) room.findViewById(R.id.inputMessage)).setText("hi back");
        click(room.findViewById(R.id.sendMessageButton));
        JsonNode received = peer.awaitPush("messageReceived", 5000);
        assertEquals("hi back", received.path("messageInfo").path("messageContent").asText());
    }

    @Test
    public void aBlockedUsersRoomRefusesMyMessage() throws Exception {
        MainActivity main = mainWithFriend();
        Activity room = openRoomFromList(main);
        peer.service(com.dramezo.api.service.BlockingService.class).blockFriend(me);

        ((EditText) room.findViewById(R.id.inputMessage)).setText("are you there?");
        click(room.findViewById(R.id.sendMessageButton));
        assertNull(peer.awaitPush("messageReceived", 3000));
    }
}
