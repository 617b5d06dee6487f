/*
 * Animates a rotating arc by rescheduling a frame runnable every 16 ms through the drawable
 * callback while running is true. Each draw works out the arc's angle from the time since start,
 * so the turning speed does not depend on how often frames arrive. Drawing starts the animation by
 * itself and hiding stops it. A bounds change recomputes the oval with ringOval.
 */
package com.torsano.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * A spinning arc of [strokeWidth] in [color]: a quarter circle that turns once a second while the
 * drawable is visible.
 */
class IndeterminateProgressDrawable(color: Int, private val strokeWidth: Float) : Drawable(), Animatable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@IndeterminateProgressDrawable.strokeWidth
        strokeCap = Paint.Cap.ROUND
        this.color = color
    }
    private val oval = RectF()
    private var running = false
    private var startTime = 0L

    /**
     * Invalidates and reschedules itself only while running; once stop clears the flag the chain
     * ends, even if a frame was already queued.
     */
    private val frame = object : Runnable {
        override fun run() {
            if (running) {
                invalidateSelf()
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS)
            }
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        ringOval(bounds, strokeWidth, oval)
    }

    override fun draw(canvas: Canvas) {
        // Starting from draw lets the spinner animate with no explicit start call; start returns
        // at once when already running.
        if (!running)
            start()
        // For example, 250 ms after start the arc begins at -90 + 360 * 250 / 1000 = 0 degrees,
        // which is three o'clock; -90 is twelve o'clock.
        val elapsed = (SystemClock.uptimeMillis() - startTime) % TURN_MILLIS
        canvas.drawArc(oval, -90f + 360f * elapsed / TURN_MILLIS, 90f, false, paint)
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        val changed = super.setVisible(visible, restart)
        // Only hiding stops the animation; after the drawable is shown again, the next draw
        // restarts it.
        if (!visible)
            stop()
        return changed
    }

    override fun start() {
        if (running)
            return
        running = true
        startTime = SystemClock.uptimeMillis()
        scheduleSelf(frame, startTime + FRAME_MILLIS)
    }

    override fun stop() {
        running = false
        unscheduleSelf(frame)
    }

    override fun isRunning() = running

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private companion object {
        const val TURN_MILLIS = 1000L
        const val FRAME_MILLIS = 16L
    }
}
