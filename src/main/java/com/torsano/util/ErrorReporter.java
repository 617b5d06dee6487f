/*
 * Sends non-fatal reports to Crashlytics, sampled through one static counter that the message and
 * throwable paths share, and skips a message identical to the one sent just before it.
 */
package com.torsano.util;

import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;

/**
 * Crashlytics 에러 전송을 위한 Util
 */
public class ErrorReporter {

    /**
     * Starting at uptime modulo 100 varies which call is the first to pass a 1-in-100 sample: from
     * 37, the 63rd call brings the counter to 100.
     */
    private static long sampleCounter = SystemClock.uptimeMillis() % 100;
    private static String lastMessage = "";

    public static void report(String message) {
        reportSampled(message, 100);
    }

    public static void reportSampled(String message, long sampleRatio) {
        // Pre-increment then modulo lets one call in every sampleRatio through, and a ratio of
        // zero throws ArithmeticException.
        boolean sampled = ++sampleCounter % sampleRatio == 0;
        if (sampled) {
            reportIfChanged(message);
        }
    }

    private static void reportIfChanged(String message) {
        if (message != null && !message.equals(lastMessage)) {
            logException(new IllegalStateException(message));
            lastMessage = message;
        }
    }

    private static void logException(Throwable t) {
        Crashlytics.logException(t);
    }

    public static void reportMessage(String message) {
        // Skips sampling, but still drops a message equal to the last one sent.
        reportIfChanged(message);
    }

    public static void report(Throwable t) {
        reportSampled(t, 100);
    }

    public static void reportSampled(Throwable t, long sampleRatio) {
        boolean sampled = ++sampleCounter % sampleRatio == 0;
        if (sampled) {
            logException(t);
        }
    }
}
