/*
 * Caches the completion of a Completable load; the supplier receives this cache, and get()
 * forwards only completion or the load's error.
 */
package com.torsano.base.cache

import io.reactivex.Completable
import io.reactivex.Observable

class CompletableCache(
    cancelStrategy: CancelStrategy = CancelStrategy.RESET,
    ttl: Long = 0,
    private val streamSupplier: (CompletableCache) -> Completable
) : BaseCache<Any>(cancelStrategy, ttl) {

    override fun createStream(): Observable<Any> = streamSupplier(this).toObservable()

    fun get(): Completable = observe(0).ignoreElements()

    companion object
}
