/*
 * Persists one deferred link as a host and query pair in the private "PREFS_SETTING" preferences,
 * reads each half back, and clears both. The getters return null until a link is saved, and again
 * after clearDeferredLink.
 */
package com.torsano.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DeferredLinkStore {
    private final SharedPreferences prefs;

    public DeferredLinkStore(Context context) {
        this.prefs = context.getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);
    }

    public void saveDeferredLink(String host, String query) {
        // Both keys are written through one editor so they are applied together, and apply()
        // writes them to disk asynchronously.
        prefs.edit()
                .putString("deferredlink.host", host)
                .putString("deferredlink.query", query)
                .apply();
    }

    public String getDeferredLinkHost() {
        return prefs.getString("deferredlink.host", null);
    }

    public String getDeferredLinkQuery() {
        return prefs.getString("deferredlink.query", null);
    }

    public void clearDeferredLink() {
        prefs.edit()
                .remove("deferredlink.host")
                .remove("deferredlink.query")
                .apply();
    }
}
