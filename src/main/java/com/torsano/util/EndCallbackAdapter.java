/*
 * Wraps an EndCallback as a ValueCallback, forwarding each value unchanged to its onValue.
 */
package com.torsano.util;

final class EndCallbackAdapter implements LongCallbacks.ValueCallback
{
    private final LongCallbacks.EndCallback callback;

    private EndCallbackAdapter(LongCallbacks.EndCallback callback)
    {
        this.callback = callback;
    }

    static LongCallbacks.ValueCallback adapt(LongCallbacks.EndCallback callback)
    {
        return new EndCallbackAdapter(callback);
    }

    @Override
    public void onValue(Long value)
    {
        callback.onValue(value);
    }
}
