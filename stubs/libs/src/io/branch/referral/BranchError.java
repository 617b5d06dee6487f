// Stand-in for the Branch SDK (not served by Maven Central): only the members the app calls. No session
// is ever opened, so the listener hears nothing.
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
