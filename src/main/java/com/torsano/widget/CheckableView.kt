/*
 * Adds listener registration to the platform Checkable; each change arrives through
 * BooleanCallback.onToggle.
 */
package com.torsano.widget

import android.widget.Checkable

/**
 * A checkable view that also tells listeners of each change of its checked state.
 */
interface CheckableView : Checkable {
    fun addOnCheckedChangeListener(listener: BooleanCallback)
}
