/*
 * Formats an error code with its timestamp as code_time in ISO form, and separately stores the
 * last time each error code was seen in private shared preferences.
 */
package com.torsano.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsano.AzarApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ErrorEntry {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own US-locale instance.
     */
    private static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createDateFormat();
        }

        protected DateFormat createDateFormat() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        }
    };
    private long timestampMillis;
    private int errorCode;

    public long getTimestamp() {
        return timestampMillis;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        String ISOTime = dateFormat.get().format(this.getTimestamp());
        // Puts a colon into the zone offset: the date-time takes 19 characters, so an offset +0900
        // starts at index 19 and becomes +09:00.
        ISOTime = ISOTime.substring(0, 22) + ":" + ISOTime.substring(22);
        return getErrorCode() + "_" + ISOTime;
    }

    public static class ErrorHistory {
        public static void recordError(int errorCode) {
            SharedPreferences.Editor editor = prefs().edit();
            // The key is the code as text and the value is the current epoch millis, so a repeated
            // code overwrites its earlier time; apply writes asynchronously.
            editor.putLong(String.valueOf(errorCode), System.currentTimeMillis());
            editor.apply();
        }

        private static SharedPreferences prefs() {
            return AzarApplication.getInstance().getSharedPreferences("error_history", Context.MODE_PRIVATE);
        }
    }
}
