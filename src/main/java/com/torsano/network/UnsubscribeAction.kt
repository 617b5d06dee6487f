/*
 * Writes an UNSUBSCRIBE frame for one subscription id, skipping it when the client is null or not
 * connected; the write's future is not awaited, so its outcome goes unobserved.
 */
package com.torsano.network

import android.util.Log
import com.torsano.stomp.StompClient
import io.netty.handler.codec.stomp.DefaultStompFrame
import io.netty.handler.codec.stomp.StompCommand
import io.netty.handler.codec.stomp.StompHeaders
import io.reactivex.functions.Consumer

class UnsubscribeAction(private val subscriptionId: String) : Consumer<StompClient?> {
    override fun accept(stomp: StompClient?) {
        if (stomp?.isConnected == true) {
            val frame = DefaultStompFrame(StompCommand.UNSUBSCRIBE)
            frame.headers().set(StompHeaders.ID, subscriptionId)
            Log.d("Broker", "STOMP UNSUBSCRIBE channel request: $frame")
            stomp.writeFrame(frame)
        }
    }
}
