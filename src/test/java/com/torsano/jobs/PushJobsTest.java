/*
 * Feeds push messages into the app's listener service as a Bundle holding a type and a JSON
 * payload, then checks the side effects. These are notifications read back from the shadow
 * NotificationManager, started activities, the current call state, and pongs captured by
 * GoogleCloudMessaging.takeSent. Before every test, the image pipeline is rebuilt on heap memory
 * and the GcmNotifier and GcmMessageHandler singletons are pointed at the current Application.
 * Registration is checked by running the service started at login. The blocked-friend case uses a
 * ScriptedUser as the real sender through the server.
 */
package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.dramezo.api.dto.AttractedFriendRequest;
import com.dramezo.api.dto.TextMessageSendRequest;
import com.dramezo.api.service.BlockingService;
import com.dramezo.api.service.FriendService;
import com.dramezo.api.service.MessagingService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.torsano.ApiManager;
import com.torsano.PassingDummyActivity;
import com.torsano.VideoChatFragment;
import com.torsano.NotificationActivity;
import com.torsano.ProgramStartTest;
import com.torsano.android.R;
import com.torsano.gcm.AzarGcmListenerService;
import com.torsano.gcm.GcmMessageHandler;
import com.torsano.gcm.GcmNotifier;
import com.torsano.gcm.AzarRegistrationIntentService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push registration, the ten push types (and a blocked friend's message), the over-app notification card. */
public class PushJobsTest extends RestJobsBase {

    /**
     * Fresco's native memory can't load under Robolectric: fetching a notification's icon dies on
     * Fresco's I/O thread (UnsatisfiedLinkError in NativeMemoryChunk) and the notification is never
     * posted. The app's own pipeline settings, on Java-heap memory chunks instead.
     */
    @Before
    public void heapImageMemory() {
        // The pipeline is shut down first, so it is built afresh from this config.
        Context app = RuntimeEnvironment.getApplication();
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }

    /**
     * A device has one Application per process; Robolectric makes one per test, while the push
     * singletons keep the context of the JVM's first test (its screen state, its started activities).
     */
    @Before
    public void pushSingletonsUseThisApplication() throws Exception {
        // getDeclaredField only searches the singleton's own class, so each class must itself
        // declare a field named context.
        for (Object singleton : new Object[]{GcmNotifier.getInstance(), GcmMessageHandler.getInstance()}) {
            Field context = singleton.getClass().getDeclaredField("context");
            context.setAccessible(true);
            context.set(singleton, RuntimeEnvironment.getApplication());
        }
    }

    /**
     * A fresh listener service is built for each message and onMessageReceived is called directly
     * with the sender string and the Bundle. Settling afterwards lets queued work, such as
     * notification building, finish before anything is asserted.
     */
    private static void push(String type, String payload) throws Exception {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("payload", payload);
        Robolectric.buildService(AzarGcmListenerService.class).create().get().onMessageReceived("sender", data);
        ProgramStartTest.settle();
    }

    /**
     * Returns EXTRA_TEXT of every notification still posted. A notification replaced under the
     * same id appears only in its latest form, and a missing text becomes the string "null"
     * through String.valueOf.
     */
    private static List<String> notificationTexts() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void loginRegistersForPush() throws Exception {
        // The token handed to InstanceID is cleared in finally, so later tests in the same JVM
        // don't receive it.
        InstanceID.setStandInToken("gcm-token-1");
        try {
            signedInMain();
            // Login starts the registration service on the application context. The service is
            // built here and given the captured intent through onStartCommand, and the test then
            // waits until the server lists a token for the user.
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(AzarRegistrationIntentService.class.getName(), start.getComponent().getClassName());
            Robolectric.buildIntentService(AzarRegistrationIntentService.class, start).create().get().onStartCommand(start, 0, 1);
            ProgramStartTest.settleUntil(() -> !server.pushTokens(userId).isEmpty());
            assertEquals(Arrays.asList("gcm-token-1"), server.pushTokens(userId));
        } finally {
            InstanceID.setStandInToken(null);
        }
    }

    @Test
    public void eachPushTypeIsHandled() throws Exception {
        signedInMain();
        // Empties the record of sent messages, so only the pong answering GcmPing below is
        // counted.
        GoogleCloudMessaging.takeSent();
        // me and bob are JSON fragments spliced into payloads. Every payload carries the signed-in
        // userId, because a push for another user is dropped, as pushForAnotherUserIsDropped
        // shows.
        String me = "\"userId\":\"" + userId + "\"";
        String bob = "\"friendInfo\":{\"friendId\":\"77\",\"simpleName\":\"Bob\",\"gender\":\"MALE\"}";
        push("GcmInventoryUpdated", "{" + me + ",\"reason\":\"REWARD\",\"gemDelta\":5}");
        push("GcmNotification", "{" + me + ",\"isShowNotification\":\"1\",\"msg\":\"Hello from the team\"}");
        push("GcmAttractionNotification", "{" + me + ",\"isShowNotification\":\"1\",\"msg\":\"Someone liked you\","
                + "\"attractionType\":\"PROFILE_VIEW\"}");
        push("GcmFriendAdded", "{" + me + ",\"friendId\":\"99\",\"simpleName\":\"Ann\",\"requestedByMe\":true}");
        push("GcmFriendListUpdated", "{" + me + "}");
        push("GcmMessageSent", "{" + me + ",\"messageThreadId\":\"t1\",\"messageUid\":\"mu1\"}");
        push("GcmTextMessage", "{" + me + ",\"messageThreadId\":\"t7\"," + bob + ",\"textMessageInfo\":{\"messageSeqNo\":1,"
                + "\"sentByMe\":false,\"dateMessageSent\":" + System.currentTimeMillis() + ",\"messageContent\":\"Hi from Bob\"},"
                + "\"soundOn\":false,\"vibrateOn\":false,\"notiBarOn\":true,\"popupOn\":false,\"serverFetchNeeded\":false}");
        push("GcmVideoCall", "{" + me + ",\"messageThreadId\":\"t8\",\"videoCallInfo\":{" + bob + ",\"messageSeqNo\":2,"
                + "\"signalingInfo\":{\"channelId\":\"c1\",\"clientId\":\"c2\"},\"initiator\":false}}");
        // The incoming-call activity is taken right after the call push, while it is still the
        // next start recorded on the application.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The caller hangs up before the call is taken: the ringing call ends (Bob is no stored friend, so no missed-call card).
        push("GcmVideoCallCancel", "{" + me + ",\"messageThreadId\":\"t8\",\"messageSeqNo\":2,\"caller\":true}");
        push("GcmPing", "{" + me + "}");

        // Read once after all pushes, so only notifications still posted at the end are seen.
        List<String> texts = notificationTexts();
        // The reward notification (id 1) was replaced by the general one, which shares its id.
        assertTrue(texts.toString(), texts.contains("Hello from the team"));
        assertTrue(texts.toString(), texts.contains("Someone liked you"));
        assertTrue(texts.toString(), texts.contains("Hi from Bob"));
        assertEquals(PassingDummyActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("t8", call.getStringExtra("messageThreadId"));
        assertFalse(VideoChatFragment.hasCurrentCall());
        // takeSent was emptied above, so exactly one message means only GcmPing answered, and its
        // payload must carry the user's id as a number.
        List<Bundle> pongs = GoogleCloudMessaging.takeSent();
        assertEquals(1, pongs.size());
        assertEquals("GcmPong", pongs.get(0).getString("type"));
        assertEquals(Long.parseLong(userId), new JSONObject(pongs.get(0).getString("payload")).getLong("userId"));
    }

    @Test
    public void messageOfABlockedFriendIsNotShown() throws Exception {
        signedInMain();
        // Bob is a second account on the same server; try-with-resources closes his subscriptions
        // and broker connection at the end. He requests friendship from attraction history, the
        // app's user accepts through the app's own proxy, and Bob then messages the shared thread.
        try (ScriptedUser bob = ScriptedUser.signUp(server.baseUrl(), "fb-bob-" + userId, "bob" + userId)) {
            String thread = bob.service(FriendService.class).requestFriendByUserAttractionHistory(
                    new AttractedFriendRequest(userId, false)).getMessageThreadInfo().getMessageThreadId();
            ApiManager.createApiProxy(FriendService.class).acceptFriend(bob.userId(), true);
            MessagingService bobSends = bob.service(MessagingService.class);
            bobSends.sendTextMessage(new TextMessageSendRequest(thread, "uid-1", "before the block", false));
            // Settles up to 40 times, stopping early once the message's notification is posted,
            // instead of waiting a fixed time.
            for (int i = 0; i < 40 && !notificationTexts().contains("before the block"); i++) ProgramStartTest.settle();
            assertTrue(notificationTexts().toString(), notificationTexts().contains("before the block"));

            // Blocked through the app's own client, so the block is made as the signed-in user.
            ApiManager.createApiProxy(BlockingService.class).blockFriend(bob.userId());
            // The send after the block must throw; reaching fail means the server accepted it.
            try {
                bobSends.sendTextMessage(new TextMessageSendRequest(thread, "uid-2", "after the block", false));
                fail("a blocked friend's message was taken");
            } catch (Exception refused) {
                // the server refuses it, so no push is sent
            }
            // One more settle, so any push that did arrive would be posted before the check.
            ProgramStartTest.settle();
            assertFalse(notificationTexts().toString(), notificationTexts().contains("after the block"));
        }
    }

    @Test
    public void pushForAnotherUserIsDropped() throws Exception {
        signedInMain();
        // The userId differs from the signed-in one, so no notification may be posted.
        push("GcmNotification", "{\"userId\":\"u-someone-else\",\"isShowNotification\":\"1\",\"msg\":\"not yours\"}");
        assertTrue(notificationTexts().isEmpty());
    }

    @Test
    public void announcementCardShowsOverTheApp() throws Exception {
        signedInMain();
        // The screen is reported as not interactive before the popup push. The card is then found
        // among activities started on the application context.
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        push("GcmNotification", "{\"userId\":\"" + userId + "\",\"isShowPopup\":\"1\",\"msg\":\"Big news\"}");

        NotificationActivity card = followApp(NotificationActivity.class);
        assertTrue(texts(card).contains("Big news"));
        // The confirm button must finish the card.
        click(card, R.id.confirm_button);
        assertTrue(card.isFinishing());
    }
}
