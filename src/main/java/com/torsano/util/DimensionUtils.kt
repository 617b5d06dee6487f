/*
 * Converts dp to pixels with the system Resources' display metrics instead of any context's
 * metrics. The Int variant rounds to the nearest pixel.
 */
package com.torsano.util

import android.content.res.Resources
import android.util.TypedValue

object DimensionUtils {
  @JvmStatic
  fun dpToPx(dp: Float): Float {
    val metrics = Resources.getSystem().displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
  }

  @JvmStatic
  fun dpToPxInt(dp: Int): Int {
    val metrics = Resources.getSystem().displayMetrics
    // For example, at density 1.5, 3 dp gives 4.5, which rounds to 5.
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics))
  }
}
