/*
 * Picks how a cache's shared load connects: refCount stops upstream when all subscribers dispose,
 * autoConnect keeps it running.
 */
package com.torsano.base.cache

import io.reactivex.Observable
import io.reactivex.observables.ConnectableObservable

enum class CancelStrategy {
    RESET_OR_DISPOSED {
        override fun <T> apply(cf: ConnectableObservable<T>) = cf.refCount()
    },

    RESET {
        override fun <T> apply(cf: ConnectableObservable<T>) = cf.autoConnect()
    };

    abstract fun <T> apply(cf: ConnectableObservable<T>): Observable<T>
}
