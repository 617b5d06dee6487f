/*
 * Supplies retryWhen handlers for Flowable and Observable that retry failed sources after a random
 * delay that grows exponentially. Both handlers read and increase the same retryCount. The limit
 * is therefore shared across every stream they are attached to until reset() is called.
 */
package com.torsano.util

import com.torsano.base.thread.AppSchedulers
import io.reactivex.functions.Function
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * Exponential backoff helper class
 * Careful! This class is stateful and the retry handlers never reset the
 * retry state. So, you must reset its state if the underlying source
 * observable has been terminated.
 *
 * @param maxRetries max retry count
 * @param predicate (Throwable) -> Boolean, predicate to decide which throwables
 *                  should be retried
 */
class RetryWithBackoff(
    val maxRetries: Int = 3,
    val predicate: ((Throwable) -> Boolean)? = null
) {
    /**
     * Counts the retries made so far; only reset() lowers it.
     */
    private var retryCount = 0
    private val random by lazy { Random() }

    fun flowableRetryHandler(): Function<Flowable<Throwable>, org.reactivestreams.Publisher<*>> {
        return object : Function<Flowable<Throwable>, org.reactivestreams.Publisher<*>> {
            override fun apply(errors: Flowable<Throwable>): Flowable<Long> {
                return errors.flatMap(object : Function<Throwable, Flowable<Long>> {
                    override fun apply(error: Throwable): Flowable<Long> {
                        // A null predicate retries every error. Errors the predicate rejects, and
                        // any error after maxRetries retries have been used, pass through and end
                        // the stream.
                        if ((predicate?.invoke(error) == false) || retryCount >= maxRetries) {
                            return Flowable.error(error)
                        }

                        retryCount++
                        val exp = (1 shl retryCount) - 1

                        // Each timer tick resubscribes the source; the timer runs on the main
                        // thread scheduler.
                        return Flowable.timer(
                            random.nextInt((exp) * 1000) + 1L,
                            TimeUnit.MILLISECONDS, AppSchedulers.mainThreadScheduler
                        )
                    }
                })
            }
        }
    }

    fun observableRetryHandler(): Function<Observable<Throwable>, ObservableSource<*>> {
        return object : Function<Observable<Throwable>, ObservableSource<*>> {
            override fun apply(errors: Observable<Throwable>): Observable<Long> {
                return errors.flatMap(object : Function<Throwable, Observable<Long>> {
                    override fun apply(error: Throwable): Observable<Long> {
                        // Follows the same rule as the Flowable handler and shares its retryCount.
                        if ((predicate?.invoke(error) == false) || retryCount >= maxRetries) {
                            return Observable.error(error)
                        }

                        retryCount++
                        val exp = (1 shl retryCount) - 1

                        return Observable.timer(
                            random.nextInt((exp) * 1000) + 1L,
                            TimeUnit.MILLISECONDS, AppSchedulers.mainThreadScheduler
                        )
                    }
                })
            }
        }
    }

    fun reset() {
        retryCount = 0
    }
}
