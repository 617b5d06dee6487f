/*
 * Caches a Single load's result and shares one run among concurrent callers until reset or ttl
 * expiry.
 */
package com.torsano.base.cache

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class SingleCache<T>(
    cancelStrategy: CancelStrategy = CancelStrategy.RESET,
    ttl: Long = 0,
    private val streamSupplier: () -> Single<T>
) : BaseCache<T>(cancelStrategy, ttl) {

    override fun createStream(): Observable<T> = streamSupplier().toObservable()

    /**
     * A loading Single emits exactly one item or fails, so firstOrError fails only when the load
     * does.
     */
    fun get(): Single<T> = observe(0).firstOrError()

    companion object {
        // Runs the blocking function once per load on scheduler.
        fun <T> create(scheduler: Scheduler = Schedulers.io(), r: () -> T) = SingleCache<T> {
            Single.fromCallable(Callable(r)).subscribeOn(scheduler)
        }
    }
}
