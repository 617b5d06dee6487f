/*
 * Drives AppRater as repeated app launches within one Robolectric activity. Each launch() builds a
 * new AppRater with minLaunchCount 3, runs checkAndShow and the main looper, and reports a dialog
 * only if it is showing and differs from the last one seen. click presses a button on that last
 * dialog. launchesUntilShown counts launches until a dialog appears.
 */
package com.solnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** AppRater shows its dialog on the minLaunchCount-th launch; remind-later restarts the count, never stops it. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private Activity activity;
    /**
     * The dialog that launch() last reported. ShadowDialog keeps returning it, so launch() uses it
     * to tell an old dialog from a new one.
     */
    private Dialog last;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts each test with no stored launch count and no stored choice.
        AppRater.clearPreferences(activity);
    }

    /** One launch: returns the dialog it showed, or null. */
    private AlertDialog launch() {
        new AppRater(activity).setMinLaunchCount(3).checkAndShow();
        // Runs the work that checkAndShow posted, so the dialog exists before the code looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest == null || latest == last || !latest.isShowing()) return null;
        last = latest;
        return (AlertDialog) latest;
    }

    private void click(int button) {
        ((AlertDialog) last).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int launchesUntilShown(int max) {
        // Counts from 1: it returns 3 when launches 1 and 2 show nothing, and -1 if none of the
        // max launches shows a dialog.
        for (int i = 1; i <= max; i++) if (launch() != null) return i;
        return -1;
    }

    @Test
    public void rateDialogComesOnTheThirdLaunchAndRemindLaterCountsAgain() {
        assertEquals(3, launchesUntilShown(5));
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(!last.isShowing());
        Dialog first = last;
        assertEquals(3, launchesUntilShown(5));
        assertNotSame(first, last);
        // Back on the dialog also means remind later.
        last.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, launchesUntilShown(5));
    }

    @Test
    public void noThanksOrRateStopsThePrompt() {
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // Reset for each button so the second pass starts from zero launches.
            AppRater.clearPreferences(activity);
            assertEquals(3, launchesUntilShown(5));
            click(button);
            // Six launches, twice minLaunchCount, still show nothing after the choice.
            assertEquals(-1, launchesUntilShown(6));
        }
    }
}
