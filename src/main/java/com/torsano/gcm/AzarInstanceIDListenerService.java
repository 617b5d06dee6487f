/*
 * Reacts to a GCM instance ID token refresh by starting AzarRegistrationIntentService, which
 * fetches the new token and registers it with the server.
 */
package com.torsano.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.torsano.util.Logger;

public class AzarInstanceIDListenerService extends InstanceIDListenerService {

    private static final String tag = AzarInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        Logger.logDebug(tag, "onTokenRefresh");
        if (!"playstoreNormal".equals("china")) {
            Intent intent = new Intent(this, AzarRegistrationIntentService.class);
            startService(intent);
        }
    }
}
