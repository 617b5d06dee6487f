package com.torsano;

import com.torsano.base.FragmentLifecycle;

import io.reactivex.b.g;

final class LifecycleMapper implements g {

    final private FragmentLifecycle lifecycle;

    private LifecycleMapper(FragmentLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    static g of(FragmentLifecycle lifecycle) {
        return new LifecycleMapper(lifecycle);
    }

    @Override
    public Object a(Object t) {
        final int cycle = (int) t;
        return lifecycle.intersects(cycle);
    }
}
