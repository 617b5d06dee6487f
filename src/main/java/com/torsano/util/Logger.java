/*
 * Thin static wrappers, one per level, with and without a throwable, plus short aliases that
 * forward to the long names. Only the message is changed: String.valueOf turns a null message into
 * the text "null" before it reaches Log.
 */
package com.torsano.util;

import android.util.Log;

/**
 * The app's log helper: every call goes to {@link android.util.Log} under the given tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void logVerbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void logVerboseWithThrowable(String tag, String message, Throwable throwable) {
        Log.v(tag, String.valueOf(message), throwable);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logDebugWithThrowable(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logInfoWithThrowable(String tag, String message, Throwable throwable) {
        Log.i(tag, String.valueOf(message), throwable);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logWarningException(String tag, Throwable throwable) {
        // Uses Log.w's throwable-only overload, so the entry has no message text, only the
        // throwable.
        Log.w(tag, throwable);
    }

    public static void logWarningWithThrowable(String tag, String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logErrorException(String tag, Throwable throwable) {
        // Log.e has no throwable-only overload, so the throwable's own text stands in as the
        // message. A null throwable gives "null".
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /** Short form of {@link #logDebug(String, String)}. */
    public static void d(String tag, String message) {
        logDebug(tag, message);
    }

    /** Same as {@link #logDebug(String, String)}. */
    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    /** Same as {@link #logErrorWithThrowable(String, String, Throwable)}. */
    public static void error(String tag, String message, Throwable throwable) {
        logErrorWithThrowable(tag, message, throwable);
    }
}
