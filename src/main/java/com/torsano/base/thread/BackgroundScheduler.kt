package com.torsano.base.thread

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Keeps work off the main thread. If scheduled from the main thread, the work runs on the
 * IO scheduler. If scheduled from any other thread, it runs synchronously on the calling thread.
 * Delayed and periodic work always runs on the IO scheduler.
 */
class BackgroundScheduler : Scheduler() {

    override fun createWorker(): Worker {
        return BackgroundWorker()
    }

    override fun scheduleDirect(run: Runnable): Disposable {
        // Only immediate work from the main looper's thread is handed to IO.
        return if (Thread.currentThread() === MainThreadHandler.getInstance().looper.thread) {
            Schedulers.io().scheduleDirect(run)
        } else {
            // Runs inline and blocks the caller. The returned Disposable is already disposed
            // because nothing is left to cancel.
            run.run()
            Disposables.disposed()
        }
    }

    /**
     * Delayed work always goes to IO, so no caller thread waits out the delay.
     */
    override fun scheduleDirect(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        return Schedulers.io().scheduleDirect(run, delay, unit)
    }

    override fun schedulePeriodicallyDirect(
        run: Runnable,
        initialDelay: Long,
        period: Long,
        unit: TimeUnit
    ): Disposable {
        return Schedulers.io().schedulePeriodicallyDirect(run, initialDelay, period, unit)
    }

}
