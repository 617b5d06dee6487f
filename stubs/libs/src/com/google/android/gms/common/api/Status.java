// Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
// There are no Play services here.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public final class Status implements Result {
    /** CommonStatusCodes.API_NOT_CONNECTED */
    public static final int API_NOT_CONNECTED = 17;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Always throws here; in Play services a status without a resolution makes this return
        // without doing anything.
        throw new IntentSender.SendIntentException("no resolution");
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
