package com.torsano.util

import io.reactivex.disposables.Disposable
import io.reactivex.g_2
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.u
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds the downstream observer weakly, so this subscription does not keep it alive.
 */
internal class WeakObserver<T>(other: g_2<T>)
    : AtomicReference<Disposable>(),
        Disposable,
        u<T> {
    private val observerRef = WeakReference(other)

    override fun a(d: Disposable) {
        DisposableHelper.b(this, d)
    }

    /**
     * Disposes before forwarding, so upstream is released even when the observer is gone.
     */
    override fun c() {
        dispose()
        observerRef.get()?.i_()
    }

    override fun a_(t: T) {
        // Once the observer has been collected, the next value disposes upstream.
        observerRef.get()?.a(t) ?: dispose()
    }

    override fun a(e: Throwable) {
        dispose()
        observerRef.get()?.a(e)
    }

    override fun isDisposed(): Boolean = get() == DisposableHelper.DISPOSED

    override fun dispose() {
        DisposableHelper.dispose(this)
    }
}
