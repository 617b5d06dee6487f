/*
 * Wraps a PcListener so its onReady callback can be passed as a Runnable. Each run calls onReady
 * once.
 */
package com.torsano;

final class PcReadyRunnable implements Runnable {
    private final PcManager.PcListener manager;

    private PcReadyRunnable(PcManager.PcListener manager) {
        this.manager = manager;
    }

    static Runnable create(PcManager.PcListener manager) {
        return new PcReadyRunnable(manager);
    }

    @Override
    public void run() {
        manager.onReady();
    }
}
