package com.solnorio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple exception handler that sets a boolean in the shared preferences when
 * the app has crashed.
 */
public class AppRaterExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private SharedPreferences prefs;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public AppRaterExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context)
    {
        this.prefs = context.getSharedPreferences("apprate_prefs", 0);
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // Written with a synchronous commit before handing over, because the default handler
        // usually ends the process right after.
        editor.putBoolean("pref_app_has_crashed", true).commit();
        defaultHandler.uncaughtException(t, e);
    }
}
