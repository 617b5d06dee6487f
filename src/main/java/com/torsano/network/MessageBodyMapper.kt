/*
 * Pulls the body text out of an inbound broker message for subscribers.
 */
package com.torsano.network

import io.reactivex.functions.Function

internal object MessageBodyMapper : Function<StompBroker.Message, String> {
    override fun apply(it: StompBroker.Message): String = it.message
}
