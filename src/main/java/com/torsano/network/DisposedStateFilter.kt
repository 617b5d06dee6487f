/*
 * Predicate that passes only `true`, used to end streams once the broker is disposed.
 */
package com.torsano.network

import io.reactivex.functions.Predicate

object DisposedStateFilter : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = it
}
