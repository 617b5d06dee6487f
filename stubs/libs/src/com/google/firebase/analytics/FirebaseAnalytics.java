// Stand-in for Firebase Analytics (not served by Maven Central): only the members the app calls; sends
// nothing, and keeps the names of the events logged, and each one's last parameters, so a test can see
// what reached it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static final java.util.List<String> logged = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final java.util.Map<String, Bundle> lastParams = new java.util.concurrent.ConcurrentHashMap<>();

    /** The names of the events logged so far, oldest first. */
    public static java.util.List<String> loggedEvents() {
        return logged;
    }

    /** The parameters that the named event was last logged with, or null. */
    public static Bundle lastParams(String name) {
        return lastParams.get(name);
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
    }

    public void setUserProperty(String name, String value) {
    }

    public void logEvent(String name, Bundle params) {
        logged.add(name);
        if (params != null) lastParams.put(name, params);
    }
}
