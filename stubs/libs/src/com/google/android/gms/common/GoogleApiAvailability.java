// Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
// There are no Play services here.
// Always answers SERVICE_MISSING.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    /**
     * Zero here; Play services sets it to its own version code.
     */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 0;
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
