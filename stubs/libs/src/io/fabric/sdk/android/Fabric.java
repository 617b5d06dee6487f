// Stand-in for the Crashlytics/Fabric SDK (not served by Maven Central): only the members the app calls; does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
