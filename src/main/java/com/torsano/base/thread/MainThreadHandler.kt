/*
 * Returns the same main-looper Handler to every caller; Kotlin's lazy creates it on the first
 * getInstance call and synchronizes that creation by default.
 */
package com.torsano.base.thread

import android.os.Handler
import android.os.Looper

/** The one [Handler] bound to the main looper, created on first use. */
object MainThreadHandler {

    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getInstance(): Handler = handler
}
