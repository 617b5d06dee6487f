/*
 * Logs the outcome of a SUBSCRIBE request and, on success, releases the receipt frame's
 * reference-counted buffer; finally makes that release happen even if logging throws.
 */
package com.torsano.network

import android.util.Log
import io.netty.handler.codec.stomp.StompFrame
import io.reactivex.functions.BiConsumer

object SubscribeReceiptLogger : BiConsumer<StompFrame, Throwable> {
    override fun accept(receipt: StompFrame?, err: Throwable?) {
        if (err == null) {
            try {
                Log.d("Broker", "STOMP SUBSCRIBE channel success receipt: $receipt")
            } finally {
                receipt!!.release()
            }
        } else {
            Log.d("Broker", "STOMP SUBSCRIBE channel onFailure", err)
        }
    }
}
