/*
 * Drives the backend through scripted users that use the app's RPC and STOMP clients, with no
 * screens involved. Each test signs up users, calls service proxies as them, then waits on a
 * signalling channel or a push channel for JSON events and checks their fields. server, accounts
 * and newFacebookId are inherited from LoginJobsBase. Try-with-resources closes every user even
 * when an assertion fails.
 */
package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.dramezo.api.dto.MatchResponse;
import com.dramezo.api.dto.MessageAckRequest;
import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.MessageThreadInfo;
import com.dramezo.api.dto.RandomMatchRequest;
import com.dramezo.api.dto.TextMessageSendRequest;
import com.dramezo.api.exception.BadCredentialsException;
import com.dramezo.api.service.MatchService;
import com.dramezo.api.service.MessagingService;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The replacement backend through the app's own RPC and STOMP clients. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest extends LoginJobsBase {

    @Test
    public void signUpThenLoginAndUnknownAccountIsRefused() throws Exception {
        String facebookId = newFacebookId();
        // Logging in with the same Facebook id must give back the same user id and the login id
        // chosen at sign-up.
        try (ScriptedUser signedUp = ScriptedUser.signUp(server.baseUrl(), facebookId, "alice" + accounts);
             ScriptedUser again = ScriptedUser.login(server.baseUrl(), facebookId)) {
            assertEquals(signedUp.userId(), again.userId());
            assertEquals("alice" + accounts, again.login.getUserProfile().getAzarId());
        }
        // A fresh id that was never signed up must be refused with BadCredentialsException, and
        // the test checks its reason string.
        try {
            ScriptedUser.login(server.baseUrl(), newFacebookId());
            // Reached only if the login returned normally.
            fail("an unknown account logged in");
        } catch (BadCredentialsException e) {
            assertEquals("username_not_found", e.getReason());
        }
    }

    @Test
    public void matchRandomPairsTwoUsersAndBothGetMatchInfo() throws Exception {
        try (ScriptedUser a = ScriptedUser.signUp(server.baseUrl(), newFacebookId(), null);
             ScriptedUser b = ScriptedUser.signUp(server.baseUrl(), newFacebookId(), null)) {
            // Both requests carry nulls only, and the server must put the two waiting users on the
            // same channel.
            MatchResponse ma = a.service(MatchService.class).matchRandom(new RandomMatchRequest(null, null, null, null));
            MatchResponse mb = b.service(MatchService.class).matchRandom(new RandomMatchRequest(null, null, null, null));
            assertEquals(ma.getSignalingInfo().getChannelId(), mb.getSignalingInfo().getChannelId());
            // Each side subscribes under its own client id before awaiting, so the matchInfo
            // events sent to the shared channel reach both sides.
            a.listen(ma.getSignalingInfo().getChannelId(), ma.getSignalingInfo().getClientId());
            b.listen(mb.getSignalingInfo().getChannelId(), mb.getSignalingInfo().getClientId());

            // Waits up to 10 s for a matchInfo message. Each side's peerProfile must name the
            // other user, which shows the server crossed the profiles.
            JsonNode infoA = a.await(ma.getSignalingInfo().getChannelId(), "matchInfo", 10_000);
            JsonNode infoB = b.await(mb.getSignalingInfo().getChannelId(), "matchInfo", 10_000);
            assertEquals(b.userId(), infoA.path("peerProfile").path("uid").asText());
            assertEquals(a.userId(), infoB.path("peerProfile").path("uid").asText());
        }
    }

    @Test
    public void messageReachesThePeersPushChannelAndIsAcked() throws Exception {
        try (ScriptedUser a = ScriptedUser.signUp(server.baseUrl(), newFacebookId(), null);
             ScriptedUser b = ScriptedUser.signUp(server.baseUrl(), newFacebookId(), null)) {
            // a opens the thread with b's user id, and only a sends.
            MessageThreadInfo thread = a.service(MessagingService.class).createMessageThread(b.userId());
            MessageInfo sent = a.service(MessagingService.class).sendTextMessage(
                    new TextMessageSendRequest(thread.getMessageThreadId(), "uid-1", "hello bob", null));

            // awaitPush can time out and return null, so it is asserted non-null before any field
            // is read.
            JsonNode received = b.awaitPush("messageReceived", 10_000);
            assertNotNull("no messageReceived push", received);
            assertEquals("hello bob", received.path("messageInfo").path("messageContent").asText());
            // The ack uses the thread id and sequence number from the push b received, not from
            // sent, so it acknowledges exactly what was delivered.
            b.service(MessagingService.class).ackMessage(new MessageAckRequest(
                    received.path("messageThreadId").asText(), received.path("messageInfo").path("messageSeqNo").asInt()));

            JsonNode acked = a.awaitPush("messageAcked", 10_000);
            assertNotNull("no messageAcked push", acked);
            // The sender's push must report as last acked the sequence number the server gave the
            // sent message.
            assertEquals(sent.getMessageSeqNo(), acked.path("lastAckedSeqNo").asLong());
        }
    }
}
