// Stand-in for Google Analytics in Google Play services (not served by Maven Central): only the members
// the app calls; the install referrer it is handed is not reported anywhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
