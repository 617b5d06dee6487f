// Stand-in for Instance ID in Google Play services (not served by Maven Central): only the members the
// app calls. Nothing calls onTokenRefresh by itself.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
