/*
 * Keeps badge counts for two fixed keys in a private SharedPreferences file and broadcasts their
 * sum to the launcher in a badge-update intent. init must run first, because the static context,
 * prefs and keys it sets are read by the other methods. Count changes all go through setCount,
 * which clamps negatives to zero, stores the value and calls refreshTotal to rebroadcast the
 * total. The synchronized static methods share one class lock, so read-modify-write updates do not
 * interleave.
 */
package com.torsano.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.torsano.base.prefs.PreferenceObservablesKt;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BadgeManager {
    private static final String TAG = BadgeManager.class.getSimpleName();

    /**
     * Holds the application context rather than the caller's, so the static reference does not
     * keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static SharedPreferences prefs;
    private static boolean initialized = false;
    /**
     * Only these two keys are accepted; every count method silently ignores any other key.
     */
    private static Set<String> keys;

    public synchronized static void init(Context context) {
        // Repeated calls do nothing, so the first context passed is the one kept.
        if (!initialized) {
            BadgeManager.context = context.getApplicationContext();
            BadgeManager.prefs = context.getSharedPreferences("PREF_AZAR_BADGE", Context.MODE_PRIVATE);
            BadgeManager.keys = new HashSet<>(
                            Arrays.asList("PREFS_BADGE_COUNT_MESSAGES",
                                            "PREFS_BADGE_COUNT_FRIENDS"));

            initialized = true;
        }
    }

    public synchronized static void sendBadgeBroadcast(int badgeCount) {
        try {
            String launcherClassName = getLauncherClassName();
            // Without a launcher activity for this package there is nothing to badge. Any
            // exception, including a null context before init, is logged rather than thrown.
            if (launcherClassName == null) {
                return;
            }

            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logWarningException(TAG, e);
        }
    }

    public static String getLauncherClassName() {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Returns the first launcher activity whose package matches ours, ignoring case, or null
        // when none does.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String appPackageName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (appPackageName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }

        return null;
    }

    public synchronized static void refreshTotal() {
        // Missing entries count as 0; for example, 3 messages and 2 friends broadcast 5.
        int total =
                prefs.getInt("PREFS_BADGE_COUNT_MESSAGES", 0)
                        + prefs.getInt("PREFS_BADGE_COUNT_FRIENDS", 0);

        sendBadgeBroadcast(total);
    }

    public synchronized static void setCount(String key, int value) {
        if (keys.contains(key)) {
            Logger.logDebug(TAG, key + " : " + value);

            // Example: a stored 2 decreased by 5 gives -3, which is reported and then stored as 0.
            if (value < 0) {
                String message = "\ubc43\uc9c0\ub97c \uc74c\uc218\ub85c \uc124\uc815\ud558\ub824\uace0 \ud588\uc2b5\ub2c8\ub2e4.";
                ErrorReporter.report(message);
                value = 0;
            }

            prefs.edit().putInt(key, value).apply();
            refreshTotal();
        }
    }

    public synchronized static void increaseCount(String key, int delta) {
        if (keys.contains(key)) {
            setCount(key, prefs.getInt(key, 0) + delta);
        }
    }

    public synchronized static void decreaseCount(String key, int delta) {
        if (keys.contains(key)) {
            setCount(key, prefs.getInt(key, 0) - delta);
        }
    }

    public synchronized static void resetCount(String key) {
        if (keys.contains(key)) {
            setCount(key, 0);
        }
    }

    public synchronized static void resetAll() {
        // Opens the preference file by name instead of using the static field, so clearing works
        // before init; the zero broadcast is attempted either way.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("PREF_AZAR_BADGE", Context.MODE_PRIVATE);
            prefs.edit().clear().apply();
        }

        sendBadgeBroadcast(0);
    }

    public static Observable<Integer> observeCount(String key) {
        // Passes 0 as the default for a missing key.
        return PreferenceObservablesKt.observeInt(prefs, key, 0);
    }
}
