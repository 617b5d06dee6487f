package com.torsano.manager

import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import java.util.concurrent.CancellationException

object ErrorClassifier {
    /**
     * InterruptedException counts as cancellation alongside CancellationException.
     */
    @JvmStatic
    fun isCancellation(e: Throwable) = e is CancellationException || e is InterruptedException
    /**
     * Both types are how RxJava reports an error that reached no onError handler.
     */
    @JvmStatic
    fun isUndeliverableError(e: Throwable) =
            e is UndeliverableException || e is OnErrorNotImplementedException
}
