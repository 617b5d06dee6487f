/*
 * Detaches a view from its parent only when that parent is a ViewGroup.
 */
package com.torsano.base

import android.view.View
import android.view.ViewGroup

fun View.removeFromParent() {
    (parent as? ViewGroup)?.apply { removeView(this@removeFromParent) }
}
