/*
 * Logs an unsubscribe failure at debug level without passing it on.
 */
package com.torsano.network

import android.util.Log
import io.reactivex.functions.Consumer

object UnsubscribeErrorLogger : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        Log.d("Broker", "STOMP UNSUBSCRIBE channel failed (but ignored). Exception", err)
    }
}
