/*
 * Adds one fixed screen offset to coordinates. The Int and Float overloads all apply the same dx
 * and dy.
 */
package com.torsano.util

import android.view.View

/**
 * Maps coordinates given in [from]'s space into [to]'s space. The offset between the two views is
 * taken once, on construction, so build it after both are laid out.
 */
class CoordinateTransformer(from: View, to: View) {

    private val dx: Int
    private val dy: Int

    init {
        val fromLocation = IntArray(2)
        val toLocation = IntArray(2)
        from.getLocationOnScreen(fromLocation)
        to.getLocationOnScreen(toLocation)
        // Example: from at screen (100, 300) and to at (40, 200) give dx 60 and dy 100, so the
        // point (10, 5) in from maps to (70, 105) in to.
        dx = fromLocation[0] - toLocation[0]
        dy = fromLocation[1] - toLocation[1]
    }

    fun relativeX(x: Int): Int = x + dx

    fun relativeY(y: Int): Int = y + dy

    fun relativeX(x: Float): Float = x + dx

    fun relativeYFloat(y: Float): Float = y + dy
}
