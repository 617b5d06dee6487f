// Stand-in for Google Cloud Messaging in Google Play services (not served by Maven Central): the
// receiver the manifest declares for push delivery; nothing sends it messages, and it passes none on.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
