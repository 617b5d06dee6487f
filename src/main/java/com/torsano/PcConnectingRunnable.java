/*
 * Wraps a PcListener so its onConnecting callback can be passed as a Runnable. Each run calls
 * onConnecting once.
 */
package com.torsano;

final class PcConnectingRunnable implements Runnable {

    private final PcManager.PcListener manager;

    private PcConnectingRunnable(PcManager.PcListener manager) {
        this.manager = manager;
    }

    static Runnable create(PcManager.PcListener manager) {
        return new PcConnectingRunnable(manager);
    }

    @Override
    public void run() {
        manager.onConnecting();
    }
}
