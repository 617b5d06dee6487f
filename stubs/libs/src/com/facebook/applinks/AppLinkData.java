// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
// There is never a deferred app link: the handler receives null.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        // Answers at once on the caller's thread; the SDK fetches in the background and answers
        // later.
        completionHandler.onDeferredAppLinkDataFetched(null);
    }
}
