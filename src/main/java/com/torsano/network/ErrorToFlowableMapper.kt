/*
 * Turns a receive failure into a failing Flowable, so a subscription stream ends with that error.
 */
package com.torsano.network

import io.reactivex.Flowable
import io.reactivex.functions.Function

object ErrorToFlowableMapper : Function<Throwable, Flowable<String>> {
    override fun apply(it: Throwable): Flowable<String> = Flowable.error(it)
}
