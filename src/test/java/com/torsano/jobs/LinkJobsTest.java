package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.torsano.MainActivity;
import com.torsano.ProgramStartTest;
import com.torsano.SchemeServiceActivity;
import com.torsano.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** J53: each deep link target, while MainActivity runs and from a cold start; an unknown link opens nothing. */
public class LinkJobsTest extends RestJobsBase {

    /**
     * Opens the link as the system would and returns the activity started last. Robolectric keeps
     * one queue of started activities for the whole app (not one per activity) and hands out the
     * newest first: a route through EventShow starts MainActivity from the link screen, then its
     * target from MainActivity. The rest of the queue is dropped.
     */
    private static Intent open(String link) throws Exception {
        Robolectric.buildActivity(SchemeServiceActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        ProgramStartTest.settle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent last = app.getNextStartedActivity();
        while (app.getNextStartedActivity() != null) { }
        return last;
    }

    private static String target(Intent intent) {
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName().replace("com.torsano", "")
                : intent.getAction() + " " + intent.getData();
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
        assertTrue(notices.getBooleanExtra("snl", false) && !profile.getBooleanExtra("snl", true));
        assertEquals(Intent.ACTION_CHOOSER + " null", target(open("torsano://share")));
        Intent room = open("torsano://chatroom?id=t42");
        assertEquals(".ui.message.MessageRoomActivity", target(room));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.torsano.android",
                target(open("torsano://about?min_version=999999")));

        open("torsano://history");
        assertEquals(2, page(main));
        open("torsano://chatlist");
        assertEquals(0, page(main));
        open("torsano://discover");
        assertEquals(1, page(main));

        // With MainActivity gone the link starts it carrying the route, which runs once its chat page resumes.
        main.finish();
        Intent start = open("torsano://about");
        assertEquals("about", start.getStringExtra("HOST"));
        Robolectric.buildActivity(MainActivity.class, start).setup();
        ProgramStartTest.settle();
        assertEquals(".AboutActivity", target(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
    }

    @Test
    public void unknownDeepLinkOpensNothing() throws Exception {
        MainActivity main = signedInMain();
        assertNull(open("torsano://nowhere"));
        assertEquals(1, page(main));
    }
}
