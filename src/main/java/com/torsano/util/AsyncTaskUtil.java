/*
 * Null-tolerant helpers for AsyncTask: a null task counts as not running, and cancelling a null
 * task does nothing.
 */
package com.torsano.util;

import android.os.AsyncTask;

public class AsyncTaskUtil {

    public static boolean isRunning(AsyncTask<?, ?, ?> task) {
        return task != null && AsyncTask.Status.RUNNING == task.getStatus();
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }
}
