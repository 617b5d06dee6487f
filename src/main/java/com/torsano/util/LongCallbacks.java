/*
 * Two one-method interfaces, so each can be written as a lambda. Both methods are named onValue,
 * unlike the onEnd of AnimatorUtils.EndCallback.
 */
package com.torsano.util;

/**
 * Callbacks that receive a long value.
 */
public final class LongCallbacks {

    private LongCallbacks() {
    }

    /** Receives each value as it comes. */
    public interface ValueCallback {
        void onValue(Long value);
    }

    /** Receives the value a run ends with. */
    public interface EndCallback {
        void onValue(Long value);
    }
}
