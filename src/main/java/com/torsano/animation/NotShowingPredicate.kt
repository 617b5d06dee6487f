/*
 * Passes every VisibilityState except SHOWING, marking that a running show has been superseded.
 */
package com.torsano.animation

import io.reactivex.functions.Predicate

internal object NotShowingPredicate : Predicate<VisibilityState> {
    override fun test(t: VisibilityState): Boolean = t != VisibilityState.SHOWING

}
