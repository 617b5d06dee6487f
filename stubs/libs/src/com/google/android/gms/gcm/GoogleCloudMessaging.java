// Stand-in for Google Cloud Messaging in Google Play services (not served by Maven Central): only the
// members the app calls; an upstream message goes nowhere.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
    }
}
