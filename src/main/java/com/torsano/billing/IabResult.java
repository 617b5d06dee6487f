/*
 * Wraps a billing response code and its message; success is decided only by the code being exactly
 * 0, so every other value, negative or positive, counts as failure.
 */
package com.torsano.billing;

/**
 * Outcome of an in-app billing operation: the Play billing response code (0 is success; the
 * helper's own codes are negative, e.g. -1005 when the user cancelled) and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // The message comes first and the code follows in parentheses, so message "ok" with code 0
        // prints "IabResult: ok (0)".
        return "IabResult: " + message + " (" + response + ")";
    }
}
