/*
 * Logs, at debug level, a send that still failed after its retries.
 */
package com.torsano.network

import android.util.Log
import io.reactivex.functions.Consumer

object SendFailureLogger : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        Log.d("Broker", "STOMP SEND onFailure", err)
    }
}
