/*
 * Draws circular progress as the view's background, using either an indeterminate drawable or a
 * determinate ProgressDrawable, both built with the stroke width read from XML. Switching
 * indeterminate replaces the background, and progressRatio reads and writes the drawable held
 * there.
 */
package com.torsano.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.torsano.drawable.IndeterminateProgressDrawable
import com.torsano.drawable.ProgressDrawable
import com.torsano.res.AttrRes
import com.torsano.util.DimensionUtils

class CircularProgressBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : View(context, attrs, defStyle) {

    private var isIndeterminate = false
    private var strokeWidth = 0f

    var indeterminate: Boolean
        get() = isIndeterminate
        set(value) {
            if (isIndeterminate != value) {
                isIndeterminate = value
                updateBackground()
            }
        }

    /**
     * Reads 0 and ignores writes when the background is not a ProgressDrawable. Writes are
     * clamped, so 1.4 becomes 1 and -0.2 becomes 0.
     */
    var progressRatio: Float
        get() = (background as? ProgressDrawable)?.progress ?: 0f
        set(value) {
            (background as? ProgressDrawable)?.progress = value.coerceIn(0f, 1f)
        }

    init {
        context.obtainStyledAttributes(attrs, AttrRes.Styleable.CircularProgressBar).let {
            isIndeterminate = it.getBoolean(0, false)
            strokeWidth = it.getDimension(1, 0f)
            // A zero dimension, including a missing attribute, falls back to 3dp.
            if (strokeWidth == 0f)
                strokeWidth = DimensionUtils.dpToPx(3f)

            it.recycle()
        }

        updateBackground()
    }

    /**
     * A new drawable is created on each call, so progress held by the previous one is not carried
     * over.
     */
    private fun updateBackground() {
        background = if (indeterminate)
            IndeterminateProgressDrawable(-1, strokeWidth)
        else
            ProgressDrawable(0x4dFFFFFF, -1, strokeWidth)
    }

    companion object {
        @JvmStatic
        fun setIndeterminate(view: CircularProgressBar, indeterminate: Boolean) {
            view.indeterminate = indeterminate
        }

        @JvmStatic
        fun setProgress(view: CircularProgressBar, progressRatio: Float) {
            view.progressRatio = progressRatio
        }
    }
}
