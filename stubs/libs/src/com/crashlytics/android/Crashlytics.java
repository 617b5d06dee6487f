// Stand-in for the Crashlytics SDK (not served by Maven Central): only the members the app calls; does nothing.
package com.crashlytics.android;

public class Crashlytics {
    public static void logException(Throwable throwable) {
    }
}
