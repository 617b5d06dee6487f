package com.torsano.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import com.torsano.res.AttrRes

class RoundedRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    private val cornerRadius: Float
    private var clipPath: Path? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, AttrRes.Attrs.RoundedRecyclerView)
        cornerRadius = typedArray.getDimension(0, 0f)
        typedArray.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath = null
    }

    /**
     * Clipping before super.dispatchDraw means the children are drawn inside the rounded
     * rectangle. With cornerRadius 0 (the default), the clip is a plain rectangle.
     */
    override fun dispatchDraw(canvas: Canvas) {
        // The clip path is built from the size of the first canvas drawn on after each size change
        if (clipPath == null) {
            clipPath = Path()
            // The rectangle starts at the canvas origin, so the path covers the whole canvas as it
            // was sized on that draw.
            clipPath!!.addRoundRect(RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
        }
        canvas.clipPath(clipPath!!)
        super.dispatchDraw(canvas)
    }
}
