// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
// Does nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }

    public static void onContextStop() {
    }
}
