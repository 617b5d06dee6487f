// Stand-in for the Crashlytics/Fabric SDK (not served by Maven Central): only the members the app calls; does nothing.
package com.crashlytics.android;

public class Crashlytics extends io.fabric.sdk.android.Kit {
    public static void logException(Throwable throwable) {
    }

    public static void log(String message) {
    }

    public static void setString(String key, String value) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }
}
