/*
 * The offset is measured lazily on first use and then cached, so later moves of either view are
 * not reflected. It converts a coordinate relative to the first view into one relative to the
 * second.
 */
package com.torsano.util

import android.view.View

/**
 * Calculates the on-screen offset between two views once and shifts coordinates by it.
 */
class ViewOffset(private val first: View, private val second: View) {
  private var offsetX = 0
  private var offsetY = 0

  private var computed = false

  fun measure() {
    if (!computed) {
      val first = IntArray(2)
      this.first.getLocationOnScreen(first)
      val secondViewX = first[0]
      val secondViewY = first[1]
      this.second.getLocationOnScreen(first)
      // The array holds the first view's position and is then overwritten by the second's. With
      // the first at (10,100) and the second at (30,160), the offset is (20,60), so relativeX(50)
      // returns 30.
      offsetX = first[0] - secondViewX
      offsetY = first[1] - secondViewY
      computed = true
    }
  }

  fun relativeX(x: Float): Float {
    measure()
    return x - offsetX
  }

  fun relativeY(y: Int): Int {
    measure()
    return y - offsetY
  }

  fun relativeYFloat(y: Float): Float {
    measure()
    return y - offsetY
  }
}
