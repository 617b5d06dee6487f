/*
 * Handles purchase callbacks by writing the received value into the gem count cache.
 */
package com.torsano;

import com.torsano.billing.PurchaseListener;
import com.torsano.repository.GemCountCache;

final class PurchaseTimeSaver implements PurchaseListener {

    /**
     * Single shared listener; the private constructor stops further instances.
     */
    static final PurchaseListener INSTANCE = new PurchaseTimeSaver();

    private PurchaseTimeSaver() { }

    @Override public void onGemsPurchased(long seconds) {
        // The callback's seconds argument is stored unchanged as the gem count.
        GemCountCache.setGemCount(Long.valueOf(seconds));
    }

}
