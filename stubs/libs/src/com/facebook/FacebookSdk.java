// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
// Initialisation only records the values; the callback runs at once (there is nothing to load).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static volatile String applicationId;
    private static volatile boolean initialized;
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setLegacyTokenUpgradeSupported(boolean supported) {
    }

    public static synchronized void sdkInitialize(Context context, InitializeCallback callback) {
        // Manifest metadata is not read, unlike the SDK, so getApplicationId stays null until
        // setApplicationId is called.
        applicationContext = context.getApplicationContext();
        initialized = true;
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
