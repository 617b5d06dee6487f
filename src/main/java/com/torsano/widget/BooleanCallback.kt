/*
 * One-method listener; not a fun interface, so Kotlin callers use object expressions while Java
 * callers can pass a lambda.
 */
package com.torsano.widget

/**
 * Told the new value each time a two-state view (SuperButton, SuperImageView) changes state.
 */
interface BooleanCallback {
    fun onToggle(value: Boolean)
}
