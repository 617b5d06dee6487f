/*
 * Provides start and stop hooks that do nothing.
 */
package com.torsano;

import android.content.Context;

public class NoOpHooks {

    public static void onStart(Context context) { }

    public static void onStop(Context context) { }

}
