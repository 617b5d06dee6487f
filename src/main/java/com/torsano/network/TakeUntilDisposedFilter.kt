/*
 * Predicate that passes only `true`; it ends the failure stream once the broker is disposed.
 */
package com.torsano.network

import io.reactivex.functions.Predicate

object TakeUntilDisposedFilter : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = it
}
