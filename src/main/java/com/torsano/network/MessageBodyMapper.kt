package com.torsano.network

import io.reactivex.functions.Function

/**
 * Drops the destination and keeps the UTF-8 body text.
 */
internal object MessageBodyMapper : Function<StompBroker.Message2, String> {
    override fun apply(it: StompBroker.Message2): String = it.message
}
