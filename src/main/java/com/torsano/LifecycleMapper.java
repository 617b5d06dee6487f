/*
 * Maps an int lifecycle event to whether this mapper's FragmentLifecycle intersects it, for use as
 * an RxJava map function. Input that is not an Integer makes the cast throw.
 */
package com.torsano;

import com.torsano.base.FragmentLifecycle;

import io.reactivex.functions.Function;

final class LifecycleMapper implements Function {

    final private FragmentLifecycle lifecycle;

    private LifecycleMapper(FragmentLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    static Function of(FragmentLifecycle lifecycle) {
        return new LifecycleMapper(lifecycle);
    }

    @Override
    public Object apply(Object t) {
        final int cycle = (int) t;
        return lifecycle.intersects(cycle);
    }
}
