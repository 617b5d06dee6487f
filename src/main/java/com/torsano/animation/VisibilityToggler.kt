/*
 * Exposes public show and hide calls over VisibilityAnimator, with subclasses supplying both
 * animations and optional finish hooks.
 */
package com.torsano.animation

import io.reactivex.Completable

abstract class VisibilityToggler(defaultVisibility: VisibilityState) : VisibilityAnimator(defaultVisibility) {
    protected open fun onShowFinished() {}
    protected open fun onHideFinished() {}

    fun showWithAnimation(): Completable = animateShow(true, this::createShowAnimation) {
        onShowFinished()

    }

    /**
     * The Forced variants pass ignoreState false, so they fail with CancellationException unless
     * the state is INVISIBLE (VISIBLE for hiding); the WithAnimation variants skip that check.
     */
    fun showForced(): Completable = animateShow(false, this::createShowAnimation) {
        onShowFinished()
    }

    fun hideWithAnimation(): Completable = animateHide(true, this::createHideAnimation) {
        onHideFinished()

    }

    fun hideForced(): Completable = animateHide(false, this::createHideAnimation) {
        onHideFinished()

    }

    protected abstract fun createShowAnimation(): Completable
    protected abstract fun createHideAnimation(): Completable

    companion object {

    }
}
