/*
 * Draws a determinate ring: a full track oval and, when progress is above zero, a clockwise arc
 * that sweeps 360 times progress degrees. Setting progress redraws only when the value changes.
 * Both paints share the stroke width and get alpha and the colour filter together. The file also
 * holds ringOval, which both ring drawables here use to size their oval.
 */
package com.torsano.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A ring of [strokeWidth] drawn in [trackColor], with an arc in [color] over it that runs
 * clockwise from twelve o'clock over [progress] (0..1) of the circle.
 */
class ProgressDrawable(trackColor: Int, color: Int, private val strokeWidth: Float) : Drawable() {

    private val trackPaint = strokePaint(trackColor)
    private val progressPaint = strokePaint(color)
    private val oval = RectF()

    var progress: Float = 0f
        set(value) {
            // Skipping equal values avoids needless invalidation. The value is not clamped, so a
            // value above 1 draws a full ring and a negative value draws no arc.
            if (field != value) {
                field = value
                invalidateSelf()
            }
        }

    private fun strokePaint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@ProgressDrawable.strokeWidth
        this.color = color
    }

    override fun onBoundsChange(bounds: Rect) {
        ringOval(bounds, strokeWidth, oval)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawOval(oval, trackPaint)
        if (progress > 0f)
            // For example, progress 0.25 sweeps 90 degrees starting from -90 and ends at three
            // o'clock.
            canvas.drawArc(oval, -90f, 360f * progress, false, progressPaint)
    }

    override fun setAlpha(alpha: Int) {
        trackPaint.alpha = alpha
        progressPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        trackPaint.colorFilter = colorFilter
        progressPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

/** The largest centred square inside [bounds], inset by half the stroke so the ring stays inside. */
internal fun ringOval(bounds: Rect, strokeWidth: Float, out: RectF) {
    // For example, 100x60 bounds with stroke 8 give size 60 and inset 4, which is a 52x52 square
    // centred in the bounds.
    val size = Math.min(bounds.width(), bounds.height()).toFloat()
    val inset = strokeWidth / 2
    out.set(bounds.exactCenterX() - size / 2 + inset, bounds.exactCenterY() - size / 2 + inset,
            bounds.exactCenterX() + size / 2 - inset, bounds.exactCenterY() + size / 2 - inset)
}
