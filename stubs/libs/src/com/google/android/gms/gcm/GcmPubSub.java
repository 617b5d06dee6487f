// Stand-in for Google Cloud Messaging in Google Play services (not served by Maven Central): only the
// members the app calls; subscribes to nothing.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {
    private static final GcmPubSub instance = new GcmPubSub();

    public static GcmPubSub getInstance(Context context) {
        return instance;
    }

    /**
     * Never throws here, though Play services rejects a malformed topic.
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
    }
}
