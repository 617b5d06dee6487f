/*
 * Has a single method, so it can be written as a lambda; the count arrives as a long.
 */
package com.torsano.billing;

/**
 * Told the new gem count after a purchase was reported to the server.
 */
public interface PurchaseListener {
    void onGemsPurchased(long gemCount);
}
