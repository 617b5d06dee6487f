// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
