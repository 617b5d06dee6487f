/*
 * Resets the shared retry backoff on each received message, so retry counting starts over after
 * any success.
 */
package com.torsano.network

import com.torsano.util.RetryWithBackoff
import io.reactivex.functions.Consumer

class TimerResetConsumer(private val retry: RetryWithBackoff) : Consumer<String> {
    override fun accept(s: String?) {
        retry.reset()
    }
}
