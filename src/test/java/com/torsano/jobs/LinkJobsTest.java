package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.torsano.ApiManager;
import com.torsano.ChatFragment;
import com.torsano.ChatState;
import com.torsano.MainActivity;
import com.torsano.ProgramStartTest;
import com.torsano.SchemeServiceActivity;
import com.torsano.android.R;
import com.torsano.ui.match.GenderFilterFragment;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;

/** Each deep link target, while MainActivity runs and from a cold start; an unknown link opens nothing. */
public class LinkJobsTest extends RestJobsBase {

    /**
     * Opens the link as the system would and returns the activity started last. Robolectric keeps
     * one queue of started activities for the whole app (not one per activity) and hands out the
     * newest first: a route through EventShow starts MainActivity from the link screen, then its
     * target from MainActivity. The rest of the queue is dropped.
     */
    private static Intent open(String link) throws Exception {
        // setup() runs create, start and resume on the link screen, and settle lets its posted
        // work run.
        Robolectric.buildActivity(SchemeServiceActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        ProgramStartTest.settle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent last = app.getNextStartedActivity();
        // Draining the queue keeps the next open call from returning an activity started by this
        // link.
        while (app.getNextStartedActivity() != null) { }
        return last;
    }

    private static String target(Intent intent) {
        // A component yields its class name without the app prefix, e.g.
        // "com.torsano.AboutActivity" becomes ".AboutActivity". An implicit intent yields its
        // action and data, e.g. a chooser with no data gives "android.intent.action.CHOOSER null".
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName().replace("com.torsano", "")
                : intent.getAction() + " " + intent.getData();
    }

    /**
     * The tests share app statics: the match state, EventBus's main-thread poster, and EventBus's
     * subscribers (earlier tests' screens are never destroyed, so they would take the links too).
     */
    @Before
    public void idleMatch() throws Exception {
        // Starts from INIT so the match test can see the change to FINDING.
        ChatFragment.currentState = ChatState.INIT;
        MatchJobsBase.resetEventBusMainPoster();
        // typesBySubscriber is private in EventBus, so it is read by reflection.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The key set is copied first because unregistering changes the map while it is being
        // walked.
        for (Object screen : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            // Only activities and fragments are removed; other subscribers stay registered.
            if (screen instanceof Activity || screen instanceof Fragment) EventBus.getDefault().unregister(screen);
        }
    }

    private static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void deepLinksOpenTheirTargets() throws Exception {
        MainActivity main = signedInMain();
        assertEquals(".ui.gemshop.GemShopActivity", target(open("torsano://itemshop")));
        assertEquals(".AboutActivity", target(open("torsano://about")));
        assertEquals(".MoreActivity", target(open("torsano://setting")));
        Intent profile = open("torsano://myprofile");
        assertEquals(".ui.friend.UserProfileEditActivity", target(profile));
        Intent notices = open("torsano://notilist");
        assertEquals(".ui.friend.UserProfileEditActivity", target(notices));
        // getBooleanExtra with default true returns false only when the extra is explicitly false,
        // so the profile link sets snl to false and the notices link sets it to true.
        assertTrue(notices.getBooleanExtra("snl", false) && !profile.getBooleanExtra("snl", true));
        assertEquals(Intent.ACTION_CHOOSER + " null", target(open("torsano://share")));
        Intent room = open("torsano://chatroom?id=t42");
        assertEquals(".ui.message.MessageRoomActivity", target(room));
        // A min_version of 999999 is expected to open the store listing instead of About.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.torsano.android",
                target(open("torsano://about?min_version=999999")));

        // The tab links start nothing; they switch pages: history to 2, chatlist to 0, discover to
        // 1.
        open("torsano://history");
        assertEquals(2, page(main));
        open("torsano://chatlist");
        assertEquals(0, page(main));
        open("torsano://discover");
        assertEquals(1, page(main));

        // With MainActivity gone the link starts it carrying the route, which runs once its chat page resumes.
        main.finish();
        Intent start = open("torsano://about");
        // The route travels in the HOST extra, here "about".
        assertEquals("about", start.getStringExtra("HOST"));
        Robolectric.buildActivity(MainActivity.class, start).setup();
        // peek waits without taking the intent from the queue; the next line then takes it.
        ProgramStartTest.settleUntil(() -> ".AboutActivity".equals(target(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())));
        assertEquals(".AboutActivity", target(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
    }

    @Test
    public void unknownDeepLinkOpensNothing() throws Exception {
        MainActivity main = signedInMain();
        // An unknown host starts nothing, so open returns null and the pager stays on page 1.
        assertNull(open("torsano://nowhere"));
        assertEquals(1, page(main));
    }

    @Test
    public void deepLinkWithAKeyWithoutValueStillOpensItsTarget() throws Exception {
        signedInMain();
        // A query key with no value before id must not stop the id from being read.
        Intent room = open("torsano://chatroom?ref&id=t42");
        assertEquals(".ui.message.MessageRoomActivity", target(room));
    }

    @Test
    public void deepLinksShowDialogsAndStartAMatch() throws Exception {
        ApiManager.setOnboardingCounter(3); // onboarding done: Start searches at once
        // Camera and microphone permissions, plus a front camera, are in place so starting a match
        // can proceed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        MainActivity main = signedInMain();
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("DailyRewardDialog")).dismiss(); // the login's box
        ProgramStartTest.settle();

        open("torsano://gender");
        // The filter must be attached and visible inside the chat page's popup container.
        GenderFilterFragment filter = (GenderFilterFragment) MatchJobsBase.child(main).getChildFragmentManager()
                .findFragmentById(R.id.gender_filter_popup_container);
        assertTrue(filter != null && filter.getView().isShown());

        open("torsano://review");
        AlertDialog likeApp = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(likeApp.isShowing() && texts(likeApp).contains(main.getString(R.string.like_app_dialog_title, main.getString(R.string.app_name))));
        likeApp.dismiss();

        open("torsano://reward");
        DialogFragment box = (DialogFragment) main.getFragmentManager().findFragmentByTag("DailyRewardDialog");
        box.getView().findViewById(R.id.gift_1).performClick();
        String result = main.getString(R.string.daily_reward_dialog_result, 5L);
        // Polls up to ten settle passes for the claim result instead of waiting without limit.
        for (int i = 0; i < 10 && !ProgramStartTest.shownTexts(box.getView()).contains(result); i++) ProgramStartTest.settle();
        assertTrue(ProgramStartTest.shownTexts(box.getView()).contains(result));
        // 20 starting gems plus the 5 gems of one gift gives 25.
        assertEquals(25L, server.gems(userId));
        box.dismiss();

        open("torsano://discover?start=1");
        for (int i = 0; i < 10 && ChatFragment.currentState != ChatState.FINDING; i++) ProgramStartTest.settle();
        assertEquals(ChatState.FINDING, ChatFragment.currentState);
        // The server must have received a random match request for this user.
        assertTrue(server.recorded("matchRandom").stream().anyMatch(r -> userId.equals(r.path("userId").asText())));
    }
}
