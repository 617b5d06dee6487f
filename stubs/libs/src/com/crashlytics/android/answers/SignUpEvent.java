// Stand-in for the Crashlytics/Fabric SDK (not served by Maven Central): only the members the app calls; does nothing.
package com.crashlytics.android.answers;

public class SignUpEvent {
    public SignUpEvent putSuccess(boolean success) {
        return this;
    }
}
