/*
 * Singleton whose monitor guards one static helper slot. createHelper always builds a fresh helper
 * by reflection and replaces the slot, getBillingHelper reuses the slot or fills it, and
 * setPurchaseListener stores the listener and passes it to the current helper. Because all three
 * lock on the instance, a helper can never be created between storing a listener and handing it
 * on.
 */
package com.torsano.billing;

/**
 * Owns the app's BillingHelper. MainActivity creates it and disposes it; the gem shop, which runs
 * above MainActivity, uses the same one. The purchase listener set at start is handed to every
 * helper.
 */
public final class BillingManager {
    /**
     * The one BillingHelper implementation; it is looked up by name because it is built in a
     * later layer than this class.
     */
    private static final String HELPER_CLASS = "com.torsano.billing.IabManager";

    private static final BillingManager instance = new BillingManager();

    private static BillingHelper billingHelper;

    private PurchaseListener purchaseListener;

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return instance;
    }

    public synchronized void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
        if (billingHelper != null) {
            billingHelper.setListener(listener);
        }
    }

    public static BillingHelper createHelper() {
        synchronized (instance) {
            try {
                // newInstance needs a public no-argument constructor. A reflective failure becomes
                // IllegalStateException before the assignment, so the slot keeps its previous
                // helper.
                billingHelper = (BillingHelper) Class.forName(HELPER_CLASS).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("billing helper unavailable", e);
            }
            // A helper created before any setPurchaseListener call gets a null listener here.
            billingHelper.setListener(instance.purchaseListener);
            return billingHelper;
        }
    }

    /**
     * The helper MainActivity created, or a new one when there is none yet.
     */
    public static BillingHelper getBillingHelper() {
        synchronized (instance) {
            // Holding the lock across the check and the creation keeps two threads from each
            // building a helper; the nested lock in createHelper is reentrant.
            return billingHelper != null ? billingHelper : createHelper();
        }
    }
}
