/*
 * An RxJava Scheduler.Worker backed by an Android Handler. Each runnable becomes a
 * DisposableHandlerEvent parented to one CompositeDisposable, which serves both as the worker's
 * disposed flag and as the set that is cleared on dispose.
 */
package com.torsano.base.thread

import android.os.Handler
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.util.concurrent.TimeUnit

/**
 * Posts its work to [handler]. Pending events are tracked so that dispose removes every one not
 * yet run; work scheduled after dispose is dropped.
 */
class HandlerWorker(private val handler: Handler) : Scheduler.Worker() {

    private val events = CompositeDisposable()

    override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        if (events.isDisposed) {
            return Disposables.disposed()
        }
        val event = DisposableHandlerEvent(handler, run)
        event.setParent(events)
        // TimeUnit.toMillis truncates, so a delay of 500 microseconds posts with 0 ms.
        handler.postDelayed(event, unit.toMillis(delay))
        return event
    }

    override fun dispose() {
        events.dispose()
    }

    override fun isDisposed(): Boolean = events.isDisposed
}
