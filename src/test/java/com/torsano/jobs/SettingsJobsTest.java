/*
 * Exercises the settings screen (MoreActivity) and the screens behind it for a freshly signed-in
 * user. It covers toggles saved to the server and shown again on reopening, the about screen's
 * legal pages and account deletion, sign-out with the server up or stopped, and the rating
 * dialog's path to a feedback mail. Confirmation dialogs are AppDialog instances answered through
 * confirm, and assertions read either server state or the intents the shadows recorded. The
 * unreachable-server test stops the shared server and restarts it on the same HTTP and STOMP ports
 * in finally, because later tests and classes keep using that address.
 */
package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.torsano.AboutActivity;
import com.torsano.AboutWebViewActivity;
import com.torsano.LoginActivity;
import com.torsano.MainActivity;
import com.torsano.MoreActivity;
import com.torsano.ProgramStartTest;
import com.torsano.android.R;
import com.torsano.stubserver.StubServer;
import com.torsano.util.Navigator;
import com.torsano.widget.AppDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings, about and account deletion, sign-out, rating dialog. */
public class SettingsJobsTest extends RestJobsBase {

    /**
     * Each call builds a new MoreActivity from the intent, so a second call shows the settings as
     * read afresh.
     */
    private MoreActivity openSettings(MainActivity main) throws Exception {
        main.startActivity(Navigator.moreIntent(main)); // as the profile screen's settings button does
        return follow(main, MoreActivity.class);
    }

    /**
     * Presses the positive button of the most recently shown dialog; the cast fails if that dialog
     * is not an AppDialog.
     */
    private static void confirm() throws Exception {
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStartTest.settle();
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        MainActivity main = signedInMain();
        MoreActivity more = openSettings(main);
        // The notification toggle's start value is read rather than assumed, and reopening must
        // show it flipped. The other two toggles must read unchecked after their single click.
        boolean notifications = ((CheckBox) more.findViewById(R.id.notification_checkbox)).isChecked();
        click(more, R.id.notification);
        click(more, R.id.peer_face_recognition);
        click(more, R.id.auto_add_facebook_friend);
        // The auto-add toggle is checked on the server before reopening, so the saved value is
        // known to come from there.
        assertTrue(server.facebookFriendsDisabled(userId));

        MoreActivity again = openSettings(main);
        assertEquals(!notifications, ((CheckBox) again.findViewById(R.id.notification_checkbox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.peer_face_recognition_checkbox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.auto_add_facebook_friend_checkbox)).isChecked());
    }

    @Test
    public void aboutLegalPagesAndAccountDeletion() throws Exception {
        MoreActivity more = openSettings(signedInMain());
        click(more, R.id.about);
        AboutActivity about = follow(more, AboutActivity.class);
        // The version string must appear among the texts the about screen shows.
        assertTrue(texts(about).toString().contains(about.getString(R.string.version)));
        click(about, R.id.privacy);
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(AboutWebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getExtras().toString().contains("https://static.app.example/privacy_policy.html"));
        click(about, R.id.oss_license);
        assertTrue(shadowOf(about).getNextStartedActivity().getExtras().toString().contains("license.html"));

        // Deleting and confirming must remove the account on the server, and the about screen must
        // then start LoginActivity with the LOGOUT_OR_DELETE_ACCOUNT extra set.
        click(about, R.id.delete_account);
        confirm();
        assertFalse(server.accountExists(userId));
        Intent login = shadowOf(about).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("LOGOUT_OR_DELETE_ACCOUNT", false));
    }

    @Test
    public void signOutReturnsToTheLoginScreen() throws Exception {
        MainActivity main = signedInMain();
        MoreActivity more = openSettings(main);
        click(more, R.id.logout);
        confirm();

        assertFalse(server.loggedIn(userId));
        // The login screen is started from main, not from the settings screen, and main itself
        // must finish.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void signOutReturnsToTheLoginScreenWhenTheServerCannotBeReached() throws Exception {
        MainActivity main = signedInMain();
        MoreActivity more = openSettings(main);
        // Ports are saved before stopping, so the replacement server can bind the same ones the
        // app's stored API address names.
        int httpPort = server.httpPort(), stompPort = server.stompPort();
        server.stop(); // the server's logout call fails
        try {
            click(more, R.id.logout);
            confirm();
            // Waits until main is finishing, since the failed logout call settles asynchronously.
            ProgramStartTest.settleUntil(main::isFinishing);
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login == null ? null : login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("LOGOUT_OR_DELETE_ACCOUNT", false));
            assertTrue(main.isFinishing());
        } finally {
            server = StubServer.start(httpPort, stompPort); // the class's later tests use the same address
        }
    }

    @Test
    public void ratingDialogLeadsToFeedbackMail() throws Exception {
        MoreActivity more = openSettings(signedInMain());
        click(more, R.id.reviews);
        // Answering negative on the first AlertDialog leads to a second one. Its positive button
        // starts a chooser wrapping a mail intent, whose address is read from the scheme-specific
        // part of the data URI.
        AlertDialog likeApp = ShadowAlertDialog.getLatestAlertDialog();
        likeApp.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ProgramStartTest.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStartTest.settle();

        Intent mail = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@support.example", send.getData().getSchemeSpecificPart());
    }
}
