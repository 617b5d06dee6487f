/*
 * Wraps another drawable and forwards drawing, state, alpha, colour filter and opacity to it. It
 * also registers as that drawable's callback, so the inner drawable's invalidations and scheduled
 * runnables reach whatever holds this wrapper. The only thing computed here is the placed
 * rectangle.
 */
package com.torsano.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.Gravity

/**
 * Draws [drawable] at its intrinsic size, placed inside this drawable's bounds by [gravity]
 * (a [Gravity] value). A drawable without an intrinsic size fills the bounds.
 */
class OverlayDrawable(private val drawable: Drawable, private val gravity: Int) : Drawable(), Drawable.Callback {

    private val placed = Rect()

    init {
        // Without this, the wrapped drawable's invalidate and schedule calls would not reach this
        // wrapper's own callback.
        drawable.callback = this
    }

    override fun onBoundsChange(bounds: Rect) {
        // A size of zero or less means there is no intrinsic size, so that axis takes the full
        // bounds. For example, a 24x24 drawable with CENTER gravity in 100x100 bounds is placed
        // from 38,38 to 62,62.
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else bounds.width()
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else bounds.height()
        Gravity.apply(gravity, w, h, bounds, placed)
        drawable.bounds = placed
    }

    override fun draw(canvas: Canvas) = drawable.draw(canvas)

    override fun isStateful() = drawable.isStateful

    override fun onStateChange(state: IntArray): Boolean = drawable.setState(state)

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    @Suppress("DEPRECATION")
    override fun getOpacity() = drawable.opacity

    override fun invalidateDrawable(who: Drawable) = invalidateSelf()

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) = scheduleSelf(what, `when`)

    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)
}
