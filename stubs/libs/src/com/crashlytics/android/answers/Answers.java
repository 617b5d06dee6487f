// Stand-in for the Crashlytics/Fabric SDK (not served by Maven Central): only the members the app calls; does nothing.
package com.crashlytics.android.answers;

public class Answers extends io.fabric.sdk.android.Kit {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logLogin(LoginEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }
}
