// Stand-in for the Branch SDK (not served by Maven Central): only the members the app calls; the install
// referrer it is handed is not reported anywhere.
package io.branch.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
