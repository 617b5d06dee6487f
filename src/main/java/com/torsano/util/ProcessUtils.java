/*
 * Tells whether a package belongs to a process that ActivityManager currently reports with
 * foreground importance. isOwnAppRunning applies this check to the calling app's own package.
 */
package com.torsano.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessUtils {

    private static final String tag = ProcessUtils.class.getSimpleName();

    public static boolean isAppRunning(Context context, final String packageName) {
        boolean isRunning = false;
        final Set<String> foregroundProcessNames = new HashSet<>();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        // A null process list returns false without logging.
        if (processList != null) {
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                // Only IMPORTANCE_FOREGROUND counts, so visible or service processes don't count
                // as running here. A process can list several packages in pkgList, and all of them
                // are collected into the set.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    foregroundProcessNames.addAll(Arrays.asList(process.pkgList));
                }
            }
            final String[] activeProcessNames = foregroundProcessNames.toArray(new String[foregroundProcessNames.size()]);
            if (activeProcessNames != null) {
                for (String processName : activeProcessNames) {
                    // Matching is an exact, case-sensitive string comparison against each
                    // collected package name.
                    if (processName.equals(packageName)) {
                        isRunning = true;
                        break;
                    }
                }
            }
            Logger.logDebug(tag, "isAppRunning " + packageName + " : " + isRunning);
        }
        return isRunning;
    }

    public static boolean isOwnAppRunning(Context context) {
        return isAppRunning(context, context.getApplicationContext().getPackageName());
    }
}
