package com.torsano.util

import com.torsano.base.thread.AppSchedulers
import io.reactivex.functions.Function
import io.reactivex.h_2
import io.reactivex.p
import io.reactivex.s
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
     * Shared by both handlers and every subscription using them; only reset() sets it back to
     * zero.
     */
    private var retryCount = 0
    private val random by lazy { Random() }

    fun flowableRetryHandler(): Function<h_2<Throwable>, org.a.b<*>> {
        return object : Function<h_2<Throwable>, org.a.b<*>> {
            override fun apply(errors: h_2<Throwable>): h_2<Long> {
                return errors.c(object : Function<Throwable, h_2<Long>> {
                    override fun apply(error: Throwable): h_2<Long> {
                        // A null predicate retries every error; once maxRetries is reached the
                        // error passes downstream.
                        if ((predicate?.invoke(error) == false) || retryCount >= maxRetries) {
                            return h_2.a(error)
                        }

                        // After n retries the delay is random in 1..(2^n - 1) * 1000 ms: 1..1000
                        // for n=1, 1..3000 for n=2, 1..7000 for n=3.
                        retryCount++
                        val exp = (1 shl retryCount) - 1

                        // The delay is timed on the main scheduler.
                        return h_2.a(
                            random.nextInt((exp) * 1000) + 1L,
                            TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler
                        )
                    }
                })
            }
        }
    }

    /**
     * Same rules as the Flowable handler, sharing the same retryCount.
     */
    fun observableRetryHandler(): Function<p<Throwable>, s<*>> {
        return object : Function<p<Throwable>, s<*>> {
            override fun apply(errors: p<Throwable>): p<Long> {
                return errors.b(object : Function<Throwable, p<Long>> {
                    override fun apply(error: Throwable): p<Long> {
                        if ((predicate?.invoke(error) == false) || retryCount >= maxRetries) {
                            return p.b(error)
                        }

                        retryCount++
                        val exp = (1 shl retryCount) - 1

                        return p.b(
                            random.nextInt((exp) * 1000) + 1L,
                            TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler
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
