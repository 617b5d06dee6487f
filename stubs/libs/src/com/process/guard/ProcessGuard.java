// Stand-in for the ProcessGuard library (unknown, not served by Maven Central): only the members the app
// calls. There is no guard process here, so isInGuardProcess is false and install does nothing.
package com.process.guard;

import android.content.Context;

public final class ProcessGuard {
    private ProcessGuard() {
    }

    public static boolean isInGuardProcess(Context context) {
        return false;
    }

    public static void install(Context context) {
    }
}
