/*
 * Holds one process-wide flag that onLaunchFromNotification only ever sets to true; volatile makes
 * the write visible to other threads without locking.
 */
package com.torsano;

/**
 * Process-wide launch state: whether this process was started by tapping a notification while
 * the app was not running (NotificationActivity records it before starting MainActivity).
 */
public final class AppState {
    private static volatile boolean launchedFromNotification = false;

    private AppState() {
    }

    public static void onLaunchFromNotification() {
        launchedFromNotification = true;
    }
}
