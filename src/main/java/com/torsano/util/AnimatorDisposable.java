package com.torsano.util;

import android.animation.Animator;

import io.reactivex.b.a;

final class AnimatorDisposable implements a {

    private final Animator animator;

    private AnimatorDisposable(Animator animator) {
        this.animator = animator;
    }

    static a create(Animator animator) {
        return new AnimatorDisposable(animator);
    }

    /**
     * Cancels the wrapped animator. No other resource is held.
     */
    @Override
    public void a() {
        animator.cancel();
    }
}
