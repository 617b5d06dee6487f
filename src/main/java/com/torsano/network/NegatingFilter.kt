/*
 * Predicate that passes only `false`, used to wait until no disconnect is running.
 */
package com.torsano.network

import io.reactivex.functions.Predicate

object NegatingFilter : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = !it
}
