/*
 * Logs, at debug level, each send whose frame write completed.
 */
package com.torsano.network

import android.util.Log
import io.reactivex.functions.Action

object SendSuccessLogger : Action {
    override fun run() {
        Log.d("Broker", "STOMP SEND onSuccess")
    }
}
