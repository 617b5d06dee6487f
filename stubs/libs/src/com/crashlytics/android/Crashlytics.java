// Stand-in for the Crashlytics/Fabric SDK (not served by Maven Central): only the members the app calls; reports
// nothing, and keeps the user identifier and exceptions it was given so a test can see what reached it.
package com.crashlytics.android;

public class Crashlytics extends io.fabric.sdk.android.Kit {
    private static volatile String userIdentifier;
    private static final java.util.List<Throwable> exceptions = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static String userIdentifier() {
        return userIdentifier;
    }

    public static java.util.List<Throwable> loggedExceptions() {
        return exceptions;
    }

    public static void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    /**
     * The message is discarded; Crashlytics would add it to the log sent with the next crash
     * report.
     */
    public static void log(String message) {
    }

    public static void setString(String key, String value) {
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
    }
}
