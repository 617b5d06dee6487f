/*
 * Schedules Rx work on an Android Handler's thread. Each direct task is wrapped in a
 * DisposableHandlerEvent, which is posted to the handler and also returned as the Disposable, so
 * disposing it removes the pending callback. Workers come from HandlerWorker.
 */
package com.torsano.base.thread

import android.os.Handler
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.util.concurrent.TimeUnit

class HandlerScheduler(private val handler: Handler) : Scheduler() {

    override fun createWorker(): Worker {
        return HandlerWorker(handler)
    }

    override fun scheduleDirect(run: Runnable): Disposable {
        // A caller already on the handler's looper thread runs the task at once and gets a
        // disposed Disposable. Other callers post it with zero delay.
        return if (Thread.currentThread() === handler.looper.thread) {
            run.run()
            Disposables.disposed()
        } else {
            scheduleDirect(run, 0L, TimeUnit.MILLISECONDS)
        }
    }

    override fun scheduleDirect(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        val event = DisposableHandlerEvent(handler, run)
        // There is no parent container, so a direct task is tracked only through the event
        // returned to the caller.
        event.setParent(null)
        handler.postDelayed(event, unit.toMillis(delay))
        return event
    }

    override fun schedulePeriodicallyDirect(
        run: Runnable,
        initialDelay: Long,
        period: Long,
        unit: TimeUnit
    ): Disposable {

        // The event calls isRepeating after each run of the task, so this subclass reposts itself
        // there. Dispose removes whichever post is pending.
        val event = object : DisposableHandlerEvent(handler, run) {
            override fun isRepeating(): Boolean {
                // Reposting after each run makes the period fixed-delay. With period 100 ms and a
                // 30 ms run, starts are 130 ms apart. A run that disposed the event posts nothing more.
                if (isDisposed) return false
                handler.postDelayed(this, unit.toMillis(period))
                return true
            }
        }

        event.setParent(null)
        // Only the first run waits initialDelay. Every later run is posted from isRepeating.
        handler.postDelayed(event, unit.toMillis(initialDelay))
        return event
    }
}
