/*
 * Provides an init hook that does nothing.
 */
package com.torsano;

import android.content.Context;

public class NoOpHelper {

    public static void onInit(Context context) { }

}
