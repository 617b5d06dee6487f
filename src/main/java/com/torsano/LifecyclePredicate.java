/*
 * RxJava predicate that passes an int lifecycle event only when this predicate's FragmentLifecycle
 * intersects it. Input that is not an Integer makes the cast throw ClassCastException.
 */
package com.torsano;

import com.torsano.base.FragmentLifecycle;

import io.reactivex.functions.Predicate;

final class LifecyclePredicate implements Predicate {

    final private FragmentLifecycle lifecycle;

    private LifecyclePredicate(FragmentLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    static Predicate of(FragmentLifecycle lifecycle) {
        return new LifecyclePredicate(lifecycle);
    }


    @Override
    public boolean test(Object t) {
        final int cycle = (int) t;
        return lifecycle.intersects(cycle);
    }
}
