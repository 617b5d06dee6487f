/*
 * Holds the latest value of a reloadable stream and pushes local edits to observers. All
 * subscribers share one stream: subscribing, or calling terminate, sends a trigger that starts a
 * load unless one is running. Each loaded item is stored. update and clear cut the running load
 * short through clearSignal, and valueSubject carries edits made by update and updateIfPresent.
 * observe replays the stored value before live items.
 */
package com.torsano.base.cache

import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException

class ReplayCache<T : Any>(
    private val streamSupplier: () -> Observable<T>
) {
    /**
     * Each emission ends the running load through takeUntil.
     */
    internal val clearSignal = PublishSubject.create<Any>()
    internal val valueSubject = PublishSubject.create<T>()
    /**
     * The lock is the same object as clearSignal.
     */
    internal val lock = clearSignal
    internal var value: T? = null
    /**
     * Marks the stored value as stale; it is still replayed, but a new shared subscription
     * requests a reload.
     */
    internal var isTerminated: Boolean = false
    internal var isLoading: Boolean = false
    /**
     * Present only while the shared stream has a subscriber; terminate uses it to request a reload
     * on the live stream.
     */
    internal var emitter: Emitter<Any>? = null

    val stream: Observable<T> = Observable
        .create(ObservableOnSubscribe<Any> { emitter ->
            synchronized(lock) {
                this.emitter = emitter
                emitter.setDisposable(Disposables.fromAction { this.emitter = null })
                // For example, the first subscriber with no value triggers a load, while one
                // arriving after a successful load does not.
                if (value == null || isTerminated)
                    emitter.onNext(0)
            }
        })
        .flatMap(Function<Any, Observable<T>> {
            synchronized(lock) {
                // A trigger arriving during a load is dropped, not queued.
                if (isLoading) {
                    Observable.empty()
                } else {
                    isLoading = true
                    streamSupplier()
                        .doFinally(Action { synchronized(lock) { isLoading = false } })
                        .takeUntil(clearSignal)
                }
            }
        })
        .doOnNext(Consumer<T> { synchronized(lock) { value = it; isTerminated = false } })
        .publish()
        .refCount()

    fun observe(): Observable<T> = Observable.defer(
        Callable {
            // Stored value first, then loads and edits together, so a new observer never waits for
            // a reload to see data.
            val nextValues = stream.mergeWith(valueSubject)
            val cached = synchronized(lock) {
                value?.let { Observable.just(it).concatWith(nextValues) }
            }
            cached ?: nextValues
        })

    fun terminate() {
        synchronized(lock) {
            emitter?.onNext(0)
            isTerminated = true
        }
    }

    fun update(supplier: (T?) -> T) {
        synchronized(lock) {
            try {
                // A supplier throwing CancellationException aborts the update with all state
                // unchanged.
                val newValue = supplier(value)
                value = newValue
                isTerminated = false
                clearSignal.onNext(0)
                valueSubject.onNext(newValue)
            } catch (ignore: CancellationException) {
            }
        }
    }

    fun updateIfPresent(supplier: (T) -> T) {
        synchronized(lock) {
            val current = value
            // Without a settled value to edit, the change is replaced by a full reload.
            if (isLoading || current == null) {
                terminate()
            } else {
                val newValue = supplier(current)
                value = newValue
                isTerminated = false
                valueSubject.onNext(newValue)
            }
        }
    }

    fun clear() {
        synchronized(lock) {
            value = null
            clearSignal.onNext(0)
        }
    }

    companion object {
        /**
         * Runs the blocking function once per load on scheduler.
         */
        fun <T : Any> create(scheduler: Scheduler = Schedulers.io(), r: () -> T) = ReplayCache<T> {
            Observable.fromCallable(Callable(r))
                .subscribeOn(scheduler)
        }
    }
}
