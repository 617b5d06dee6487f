// Stand-in for Google Cloud Messaging in Google Play services (not served by Maven Central): only the
// members the app calls. Nothing delivers messages to it, so onMessageReceived is never called by it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
