/*
 * Reads developer settings through the content resolver and turns them into yes-or-no answers. The
 * dialog helper is built on the settings read, and check is only a second name for the dialog
 * helper. Nothing is cached, so every call reads the current setting.
 */
package com.torsano.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.torsano.android.R;
import com.torsano.widget.AppDialog;

/**
 * Guards for features that need a sane device setup. "Don't keep activities" (the
 * ALWAYS_FINISH_ACTIVITIES developer option) destroys the screen that starts the camera, the
 * gallery or a call before the result comes back, so those actions ask the user to turn it off
 * first. Mock locations are checked as well.
 */
public final class AlwaysFinishChecker {

    private AlwaysFinishChecker() {
    }

    public static boolean isAlwaysFinishActivitiesEnabled(Context context) {
        int value;
        // On API 17 and later the setting lives in Settings.Global; older releases keep it in
        // Settings.System. A missing value defaults to 0, which counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            value = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        } else {
            value = Settings.System.getInt(context.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        return value != 0;
    }

    /**
     * True when the action may go on. When "Don't keep activities" is on, a dialog asks the user
     * to turn it off and the result is false (all callers proceed only on true).
     */
    public static boolean shouldShowAlwaysFinishDialog(Activity activity) {
        if (!isAlwaysFinishActivitiesEnabled(activity)) {
            return true;
        }
        // An activity that is already finishing gets no dialog, but false is still returned, so
        // the action still does not go on.
        if (!activity.isFinishing()) {
            new AppDialog.Builder(activity)
                    .setMessage(R.string.always_finish_activities_enabled)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        }
        return false;
    }

    /**
     * Same check: true when the action may go on.
     */
    public static boolean check(Activity activity) {
        return shouldShowAlwaysFinishDialog(activity);
    }

    /**
     * The pre-Marshmallow "allow mock locations" developer option.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMockLocationAllowed(Context context) {
        // On M and later the result is always false. Before M, any stored value other than the
        // string "0" counts as allowed, and that includes a missing (null) value.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }
}
