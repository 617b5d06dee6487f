// Stand-in for Google Cloud Messaging in Google Play services (not served by Maven Central): only the
// members the app calls; an upstream message goes nowhere, and is kept for tests to read.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();
    private static final List<Bundle> sent = new ArrayList<>();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        synchronized (sent) {
            // The to and msgId arguments are dropped; only a copy of the data is kept.
            sent.add(new Bundle(data));
        }
    }

    /** The upstream messages sent so far (test hook); clears the list. */
    public static List<Bundle> takeSent() {
        synchronized (sent) {
            List<Bundle> copy = new ArrayList<>(sent);
            sent.clear();
            return copy;
        }
    }
}
