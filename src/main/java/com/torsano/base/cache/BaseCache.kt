/*
 * Caches the result of a subclass-supplied stream, so that concurrent subscribers share one load
 * and later ones get the stored value until reset or until ttl milliseconds pass. Every mutable
 * field is read and written only under lock. On each subscription, observe either returns the
 * stored value, joins the shared load, or starts a new one. The load's callbacks then write the
 * outcome back under the same lock.
 */
package com.torsano.base.cache

import android.os.SystemClock
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.CancellationException

abstract class BaseCache<T>(
    private val cancelStrategy: CancelStrategy,
    private val ttl: Long
) {

    internal val lock = Any()
    /**
     * Set from elapsedRealtime, so ttl counts milliseconds of device uptime, unaffected by
     * wall-clock changes.
     */
    internal var loadedAt = 0L
    internal var isLoaded = false
    internal var value: T? = null
    /**
     * The shared, connected stream of the current load; it is non-null only while a load runs.
     */
    internal var inFlight: Observable<T>? = null
    /**
     * Receives every signal of the current load and is errored with CancellationException when a
     * newer load or reset replaces it.
     */
    internal var pendingSubject: Subject<T>? = null

    protected abstract fun createStream(): Observable<T>

    fun observeIfStarted(): Maybe<T> = observe(1).firstElement()
    fun observeCached(): Maybe<T> = observe(2).firstElement()

    // stratagy 0 starts a load when needed, 1 only joins a running load, 2 only takes a loaded value
    protected fun observe(stratagy: Int): Observable<T> = Observable.defer<T> {
        // Runs per subscription inside defer, so state is judged at subscribe time, not when
        // observe is called.
        synchronized(lock) {
            if (isLoaded) {
                if (!isExpired()) {
                    // A load that completed without items leaves value null, so it counts as
                    // loaded-and-empty instead of triggering a reload.
                    return@defer value?.let { Observable.just(it) } ?: Observable.empty()
                }
                // Expired state is wiped so the strategy checks below treat the cache as unloaded.
                isLoaded = false
                value = null
                inFlight = null
            }
            if (stratagy == 2) {
                return@defer Observable.empty()
            }
            val _inFlight = inFlight
            if (_inFlight != null) {
                return@defer _inFlight
            }
            if (stratagy == 1) {
                return@defer Observable.empty()
            }
            pendingSubject?.onError(CancellationException())
            val subject = PublishSubject.create<T>()
            pendingSubject = subject
            // doOnEach comes first so the subject sees raw signals; publish makes one shared
            // upstream, and cancelStrategy decides when it connects and whether disposal stops it.
            createStream()
                .doOnEach(subject)
                .doOnError(Consumer<Throwable> { synchronized(lock) { inFlight = null; pendingSubject = null } })
                .doOnNext(Consumer<T> { synchronized(lock) { value = it } })
                .doOnComplete(Action {
                    synchronized(lock) {
                        // With ttl 5000 and completion at uptime 10000, a subscription at 14999
                        // gets the value, while one at 15000 finds it expired.
                        isLoaded = true
                        loadedAt = SystemClock.elapsedRealtime()
                        inFlight = null
                        pendingSubject = null
                    }
                })
                .publish()
                .let { cancelStrategy.apply(it) }
                .also { inFlight = it }
        }
    }

    /**
     * After this, the next observe(0) starts a new load instead of joining the old one.
     */
    fun reset() {
        synchronized(lock) {
            inFlight = null
            value = null
            isLoaded = false
            pendingSubject?.let { subject ->
                subject.onError(CancellationException())
                pendingSubject = null
            }
        }
    }

    /**
     * Returns null both before any load finishes and after a load that produced no item.
     */
    fun getCachedValue(): T? {
        return synchronized(lock) {
            if (isLoaded) {
                value
            } else {
                null
            }
        }
    }

    /**
     * A ttl of 0 disables expiry.
     */
    private fun isExpired(): Boolean =
        ttl != 0L && SystemClock.elapsedRealtime() - loadedAt >= ttl

    companion object
}
