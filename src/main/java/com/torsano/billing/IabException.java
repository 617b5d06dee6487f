/*
 * Checked exception that wraps an IabResult and takes its message from that result, so passing a
 * null result throws NullPointerException in the constructor.
 */
package com.torsano.billing;

/**
 * A failed in-app billing operation, carrying its IabResult.
 */
public class IabException extends Exception {
    private final IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
