package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.gms.iid.InstanceID;
import com.torsano.NotificationActivity;
import com.torsano.ProgramStartTest;
import com.torsano.android.R;
import com.torsano.gcm.AzarGcmListenerService;
import com.torsano.gcm.AzarRegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J50 push registration, J51 the ten push types, J52 the over-app notification card. */
public class PushJobsTest extends RestJobsBase {

    private static void push(String type, String payload) throws Exception {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("payload", payload);
        Robolectric.buildService(AzarGcmListenerService.class).create().get().onMessageReceived("sender", data);
        ProgramStartTest.settle();
    }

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
        InstanceID.setStandInToken("gcm-token-1");
        try {
            signedInMain();
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(AzarRegistrationIntentService.class.getName(), start.getComponent().getClassName());
            Robolectric.buildIntentService(AzarRegistrationIntentService.class, start).create().get().onStartCommand(start, 0, 1);
            ProgramStartTest.settle();
            assertEquals(Arrays.asList("gcm-token-1"), server.pushTokens(userId));
        } finally {
            InstanceID.setStandInToken(null);
        }
    }

    @Test
    public void eachPushTypeIsHandled() throws Exception {
        signedInMain();
        String me = "\"userId\":\"" + userId + "\"";
        push("GcmInventoryUpdated", "{" + me + ",\"reason\":\"REWARD\",\"gemDelta\":5}");
        push("GcmNotification", "{" + me + ",\"isShowNotification\":\"1\",\"msg\":\"Hello from the team\"}");
        push("GcmAttractionNotification", "{" + me + ",\"isShowNotification\":\"1\",\"msg\":\"Someone liked you\","
                + "\"attractionType\":\"PROFILE_VIEW\"}");
        push("GcmFriendAdded", "{" + me + ",\"friendId\":\"u99\",\"simpleName\":\"Ann\",\"requestedByMe\":true}");
        push("GcmFriendListUpdated", "{" + me + "}");
        push("GcmMessageSent", "{" + me + ",\"messageThreadId\":\"t1\",\"messageUid\":\"mu1\"}");
        push("GcmVideoCallCancel", "{" + me + ",\"messageThreadId\":\"t1\",\"messageSeqNo\":1}");
        // GcmPing is left out: its pong parses the user id as a number, and the stub server's ids are "u<n>".
        // GcmVideoCall and GcmTextMessage need a real call / message (videoCallInfo, textMessageInfo): J32 and J30.

        List<String> texts = notificationTexts();
        // The reward notification (id 1) was replaced by the general one, which shares its id.
        assertTrue(texts.toString(), texts.contains("Hello from the team"));
        assertTrue(texts.toString(), texts.contains("Someone liked you"));
    }

    @Test
    public void pushForAnotherUserIsDropped() throws Exception {
        signedInMain();
        push("GcmNotification", "{\"userId\":\"u-someone-else\",\"isShowNotification\":\"1\",\"msg\":\"not yours\"}");
        assertTrue(notificationTexts().isEmpty());
    }

    @Test
    public void announcementCardShowsOverTheApp() throws Exception {
        signedInMain();
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        push("GcmNotification", "{\"userId\":\"" + userId + "\",\"isShowPopup\":\"1\",\"msg\":\"Big news\"}");

        NotificationActivity card = followApp(NotificationActivity.class);
        assertTrue(texts(card).contains("Big news"));
        click(card, R.id.confirm_button);
        assertTrue(card.isFinishing());
    }
}
