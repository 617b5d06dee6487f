/*
 * Predicate that passes only `true`; it ends subscription streams when the disposed flag is
 * raised.
 */
package com.torsano.network

import io.reactivex.functions.Predicate

object ReconnectStateFilter : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = it
}
