// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
// Results are delivered directly by the stand-in LoginManager, so onActivityResult handles nothing.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
