/*
 * Relays RxJava events to an Emitter that is held only through a weak reference. It disposes its
 * upstream subscription once the emitter is gone or the stream ends. The class is its own
 * Disposable and stores the upstream Disposable in its AtomicReference.
 */
package com.torsano.util

import io.reactivex.disposables.Disposable
import io.reactivex.Emitter
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.Observer
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

internal class WeakObserver<T>(other: Emitter<T>)
    : AtomicReference<Disposable>(),
        Disposable,
        Observer<T> {
    private val observerRef = WeakReference(other)

    override fun onSubscribe(d: Disposable) {
        // setOnce accepts only one upstream; any later subscription is disposed and reported to
        // RxJavaPlugins as an error.
        DisposableHelper.setOnce(this, d)
    }

    override fun onComplete() {
        dispose()
        observerRef.get()?.onComplete()
    }

    override fun onNext(t: T & Any) {
        // If the emitter has been collected, the next item disposes the upstream instead of being
        // delivered.
        observerRef.get()?.onNext(t) ?: dispose()
    }

    override fun onError(e: Throwable) {
        dispose()
        observerRef.get()?.onError(e)
    }

    override fun isDisposed(): Boolean = get() == DisposableHelper.DISPOSED

    override fun dispose() {
        DisposableHelper.dispose(this)
    }
}
