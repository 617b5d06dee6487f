/*
 * A Scheduler.Worker that runs immediate tasks inline, unless the caller is on the main looper's
 * thread. In that case the task goes to a lazily created IO worker, and delayed and periodic tasks
 * also always use that worker. Once the AtomicBoolean marks the worker as disposed, each schedule
 * call runs nothing and returns an already-disposed Disposable.
 */
package com.torsano.base.thread

import com.torsano.base.optional.Lazy
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class BackgroundWorker : Scheduler.Worker() {

    private val disposed = AtomicBoolean(false)
    private val ioWorker: Lazy<Scheduler.Worker> = Lazy.lazy { Schedulers.io().createWorker() }

    override fun schedule(run: Runnable): Disposable {
        return if (disposed.get()) {
            Disposables.disposed()
        } else {
            // Main-thread callers hand the task off instead of running it. An inline run has
            // already finished when this returns, so it returns a disposed Disposable.
            if (Thread.currentThread() === MainThreadHandler.getInstance().looper.thread) {
                ioWorker.getValue().schedule(run)
            } else {
                run.run()
                Disposables.disposed()
            }

        }
    }

    override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        return if (disposed.get()) {
            Disposables.disposed()
        } else {
            ioWorker.getValue().schedule(run, delay, unit)
        }
    }

    override fun schedulePeriodically(
        run: Runnable,
        initialDelay: Long,
        period: Long,
        unit: TimeUnit
    ): Disposable {
        return if (disposed.get()) {
            Disposables.disposed()
        } else {
            ioWorker.getValue().schedulePeriodically(run, initialDelay, period, unit)
        }
    }

    override fun isDisposed(): Boolean {
        return disposed.get()
    }

    override fun dispose() {
        // getAndSet lets only the first dispose call reach the IO worker, even when calls race. A
        // null from peekValue is skipped.
        if (!disposed.getAndSet(true)) {
            ioWorker.peekValue()?.dispose()
        }
    }
}
