package com.torsano.manager

import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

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
    /**
     * Errors a retry cannot mend: cancellation, and anything that is not an I/O failure or a
     * timeout (for example an error the server answered with).
     */
    @JvmStatic
    fun isUnrecoverable(e: Throwable) =
            isCancellation(e) || !(e is IOException || e is TimeoutException)
}
