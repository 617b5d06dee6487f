/*
 * Caches the outcome of a Maybe load, sharing one run among concurrent callers. get() yields the
 * stored item, or completes empty when the load finished without one.
 */
package com.torsano.base.cache

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class MaybeCache<T>(
    cancelStrategy: CancelStrategy = CancelStrategy.RESET,
    ttl: Long = 0,
    private val streamSupplier: () -> Maybe<T>
) : BaseCache<T>(cancelStrategy, ttl) {

    override fun createStream(): Observable<T> = streamSupplier().toObservable()

    fun get(): Maybe<T> = observe(0).firstElement()

    companion object {
        // Wraps a blocking function run on scheduler; a null result completes empty, which is then
        // kept as loaded-without-value until ttl expires.
        fun <T> create(scheduler: Scheduler = Schedulers.io(), r: () -> T?) = MaybeCache<T> {
            Maybe.create<T> { emitter ->
                val data = r()
                if (data == null) {
                    emitter.onComplete()
                } else {
                    emitter.onSuccess(data)
                }
            }.subscribeOn(scheduler)
        }
    }
}
