/*
 * Adapts an Animator to an RxJava Action whose run() cancels it, for use as a dispose or
 * completion callback on a stream.
 */
package com.torsano.util;

import android.animation.Animator;

import io.reactivex.functions.Action;

final class AnimatorDisposable implements Action {

    private final Animator animator;

    private AnimatorDisposable(Animator animator) {
        this.animator = animator;
    }

    static Action create(Animator animator) {
        return new AnimatorDisposable(animator);
    }

    @Override
    public void run() {
        animator.cancel();
    }
}
