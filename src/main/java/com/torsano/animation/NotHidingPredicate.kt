/*
 * Passes every VisibilityState except HIDING, marking that a running hide has been superseded.
 */
package com.torsano.animation

import io.reactivex.functions.Predicate

internal object NotHidingPredicate : Predicate<VisibilityState> {
    override fun test(t: VisibilityState): Boolean = t != VisibilityState.HIDING

}
