// Stand-in for the Branch SDK (not served by Maven Central): only the members the app calls. No session
// is ever opened, so the listener hears nothing.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        // Created on first call even without a context, whereas the Branch SDK gives null until an
        // instance built with a context exists.
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback) {
        return false;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        return false;
    }
}
