// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
// As in the SDK, the stand-in LoginManager registers its callback here under the login's request code,
// and the login screen's result reaches it through onActivityResult.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    final class Impl implements CallbackManager {
        private final Map<Integer, Callback> callbacks = new HashMap<>();

        public void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            // Unlike the SDK's CallbackManagerImpl, no static callbacks are tried, so an
            // unregistered request code just returns false.
            return callback != null && callback.onActivityResult(resultCode, data);
        }
    }
}
