// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
package com.facebook;

public final class FacebookRequestError {
    private final FacebookException exception;

    public FacebookRequestError(String message) {
        this.exception = new FacebookException(message);
    }

    public FacebookException getException() {
        return exception;
    }

    public String getErrorMessage() {
        return exception.getMessage();
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + exception.getMessage() + "}";
    }
}
