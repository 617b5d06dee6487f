package com.torsano.base.thread

import android.os.Handler
import io.reactivex.Scheduler

/** Values which access project-specific schedulers. */
object AppSchedulers {

    /** A [Scheduler] which runs tasks on the main/UI thread. */
    private val mainScheduler: Scheduler by lazy { createHandlerScheduler(MainThreadHandler.getInstance()) }

    /** A [Scheduler] which keeps tasks off the main thread. */
    private val backgroundScheduler: Scheduler by lazy { BackgroundScheduler() }

    /** Creates a [Scheduler] for the given Handler. */
    private fun createHandlerScheduler(handler: Handler): Scheduler {
        return HandlerScheduler(handler)
    }

    /**
     * Created on first access and then shared. Synchronized lazy yields one instance of each
     * scheduler.
     */
    @JvmStatic
    val mainThreadScheduler: Scheduler
        get() = mainScheduler

    /**
     * Unlike Schedulers.io(), immediate work from a background thread runs inline.
     */
    @JvmStatic
    val backgroundThreadScheduler: Scheduler
        get() = backgroundScheduler

    /** The main-thread scheduler, in the call form most callers use. */
    @JvmStatic
    fun mainScheduler(): Scheduler = mainScheduler

    /** The background scheduler, in the call form most callers use. */
    @JvmStatic
    fun backgroundScheduler(): Scheduler = backgroundScheduler
}
