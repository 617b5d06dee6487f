/*
 * Loads the tag manager container, waiting up to 15 seconds, and copies two string values from it
 * into default shared preferences; ApiConnection reads the connection-info value.
 * refreshInBackground fetches on the AsyncTask thread pool with no throttling. refreshIfNeeded
 * fetches on the calling thread, at most once per five minutes. When the connection-info value
 * changes and a country entry results, ApiManager's client is reset.
 */
package com.torsano.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.torsano.ApiManager;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class TagManagerLoader {

    private static ContainerHolder container;
    private static int refreshIntervalMs = 5 * 60 * 1000;
    private static long lastRefreshTime = 0;

    public static void setContainer(ContainerHolder container) {
        TagManagerLoader.container = container;
    }

    public static void refreshInBackground(final Context context) {
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(() -> {
            fetchContainer(context);
        });
    }

    static private void fetchContainer(Context context) {
        TagManager tagManager = TagManager.getInstance(context);
        // Looks up a raw resource by name to serve as the default container; getIdentifier gives 0
        // when no such resource exists.
        int containerId = context.getResources().getIdentifier("raw/gtm_pz2g53", null, context.getPackageName());
        ContainerHolder container = tagManager
                .loadContainerPreferNonDefault("GTM-XXXXXX", containerId)
                .await(15000, TimeUnit.MILLISECONDS);
        if (container != null) {
            setContainer(container);
            applyContainer(context, container);
        } else {
            // Clearing the stamp lets the next refreshIfNeeded retry at once instead of waiting
            // out the interval.
            lastRefreshTime = 0;
        }
    }

    static synchronized public boolean shouldRefresh() {
        boolean refresh = false;
        long time = System.currentTimeMillis();
        // The stamp is set before fetching, so concurrent callers within the interval get false.
        // Refresh is allowed 300001 ms after the last stamp, but not at 300000 ms.
        if (time - lastRefreshTime > refreshIntervalMs) {
            lastRefreshTime = System.currentTimeMillis();
            refresh = true;
        }
        return refresh;
    }

    static public void refreshIfNeeded(Context context) {
        if (shouldRefresh()) {
            fetchContainer(context);
        }
    }

    static private void applyContainer(Context context, ContainerHolder container) {
        if (container.getContainer() != null) {

            saveValue(context, container.getContainer(), "AZAR-Val-CountryListForReplaceVideoCallString");
            if (saveAndCheckChanged(context, container.getContainer(), "AZAR-Val-apiConnectionInfo")) {
                // The check runs after the save, so the new ApiConnection sees the updated
                // preference.
                if (ApiConnection.getInstance(context).hasCountryInfo()) {
                    ApiManager.resetClient();
                }
            }
        }
    }

    private static void saveValue(Context context, Container cc, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(key, cc.getString(key)).apply();
    }

    static private boolean saveAndCheckChanged(Context context, Container cc, String key) {
        // The old value is read before saving, and a null stored value against any container value
        // counts as changed.
        String orgValue = getStoredValue(context, key);
        saveValue(context, cc, key);
        String curValue = cc.getString(key);
        return !TextUtils.equals(orgValue, curValue);
    }

    public static String getStoredValue(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, null);
    }

}
