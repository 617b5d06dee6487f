/*
 * Extends the shimmer text view so a text shadow can be set from layout attributes, applied in the
 * constructor only when a shadow color was given.
 */
package com.torsano.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.torsano.res.AttrRes

class ShimmerTextView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0)
    : com.romainpiel.shimmer.ShimmerTextView(context, attrs, defStyleAttr) {

    init {
        val typedArray = context.obtainStyledAttributes(attrs, AttrRes.Attrs.ShimmerTextView)
        val shadowDx = typedArray.getDimension(1, 0f)
        val shadowDy = typedArray.getDimension(2, 0f)
        val shadowRadius = typedArray.getDimension(3, 0f)
        val shadowColor = typedArray.getColor(0, Color.TRANSPARENT)
        typedArray.recycle()

        // Transparent is the default when the color attribute is absent, so it means no shadow was
        // requested.
        if (shadowColor != Color.TRANSPARENT) {
            setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        }
    }
}
