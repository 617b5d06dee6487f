// Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
// There are no Play services here.
// The listener always hears onProviderInstallFailed.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public final class ProviderInstaller {
    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    private ProviderInstaller() {
    }

    public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onProviderInstallFailed(ConnectionResult.SERVICE_MISSING, null));
    }
}
