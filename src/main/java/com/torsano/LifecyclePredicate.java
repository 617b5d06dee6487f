package com.torsano;

import com.torsano.base.FragmentLifecycle;

import io.reactivex.b.k;

final class LifecyclePredicate implements k {

    final private FragmentLifecycle lifecycle;

    private LifecyclePredicate(FragmentLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    static k of(FragmentLifecycle lifecycle) {
        return new LifecyclePredicate(lifecycle);
    }


    @Override
    public boolean a(Object t) {
        final int cycle = (int) t;
        return lifecycle.intersects(cycle);
    }
}
