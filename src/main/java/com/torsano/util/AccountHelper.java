/*
 * Starts AzarRegistrationIntentService with an explicit intent. It has a single static entry point
 * and keeps no state.
 */
package com.torsano.util;

import android.content.Context;
import android.content.Intent;

import com.torsano.gcm.AzarRegistrationIntentService;

/**
 * Post-login hook, run once a login or a sign-up has succeeded (LoginActivity, SplashFragment,
 * FacebookLoginFragment, SignUpBaseActivity). It registers this device for push messages with the
 * logged-in account; AzarRegistrationIntentService sends the GCM token to the server.
 */
public final class AccountHelper {

    private AccountHelper() {
    }

    public static void onLoggedIn(Context context) {
        // Both the intent and the start call use the application context, so starting the service
        // holds no reference to the Activity or Fragment context that was passed in.
        Context appContext = context.getApplicationContext();
        appContext.startService(new Intent(appContext, AzarRegistrationIntentService.class));
    }
}
