/*
 * Predicate for filtering lifecycle masks: it casts its input to Integer and passes when the
 * wrapped FragmentLifecycle's bit is set, so any other input type throws ClassCastException.
 */
package com.torsano.base;

import io.reactivex.functions.Predicate;

final class LifecycleMatcher implements Predicate {

    private final FragmentLifecycle lifecycle;

    private LifecycleMatcher(final FragmentLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    static Predicate of(final FragmentLifecycle lifecycle) {
        return new LifecycleMatcher(lifecycle);
    }

    @Override
    public boolean test(final Object mask) {
        return lifecycle.intersects((Integer) mask);
    }
}
