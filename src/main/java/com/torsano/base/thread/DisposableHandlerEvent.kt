package com.torsano.base.thread

import android.os.Handler
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer
import java.util.concurrent.atomic.AtomicBoolean

/** Runnable, Disposable pair for use with a [Handler]. */
@Suppress("LeakingThis")
open class DisposableHandlerEvent(
    private val handler: Handler,
    private val runnable: Runnable
) : AtomicBoolean(false), Disposable, Runnable {

    /**
     * Called after each run. Returns true if the event has rescheduled itself and therefore
     * stays active.
     */
    open fun isRepeating(): Boolean = false

    private var parent: DisposableContainer? = null

    /**
     * Null is allowed; the event is then tracked by no parent.
     */
    fun setParent(newParent: DisposableContainer?) {
        parent = newParent
        newParent?.add(this)
    }

    override fun dispose() {
        // getAndSet makes this run only once. removeCallbacks drops pending posts but cannot stop
        // a run already in progress.
        if (!getAndSet(true)) {
            parent?.delete(this)
            handler.removeCallbacks(this)
        }
    }

    /**
     * True once disposed, or once a one-shot event has run.
     */
    override fun isDisposed(): Boolean {
        return get()
    }

    override fun run() {
        runnable.run()
        if (!isRepeating()) {
            parent?.delete(this)
            // set dispose - not a repeating event, so it can never be posted again. Let the parent know that this isn't an active
            // handler callback. Done _after_ the run call, so isDisposed returns false _while_ the event is being invoked.
            set(true)
        }
    }
}
