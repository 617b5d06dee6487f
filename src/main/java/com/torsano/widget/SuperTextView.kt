/*
 * A text view with its own checked state that is merged into the drawable state, so selector
 * backgrounds and text colors can follow it. Its attributes choose the initial checked state,
 * whether clicks toggle it, single-line display, link handling and a text shadow, all applied once
 * in the constructor. No listeners are notified of changes.
 */
package com.torsano.widget

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.text.method.LinkMovementMethod
import android.text.method.SingleLineTransformationMethod
import android.util.AttributeSet
import android.widget.Checkable
import com.torsano.res.AttrRes
import com.torsano.util.ViewHelper

open class SuperTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr), Checkable {

    private var checked: Boolean = false
    private val clickable: Boolean

    init {
        val a = context.obtainStyledAttributes(attrs, AttrRes.Attrs.SuperTextView)
        isChecked = a.getBoolean(0, false)
        clickable = a.getBoolean(7, false)
        // Single-line defaults to true, so text stays on one line unless the attribute turns it
        // off.
        val singleLine = a.getBoolean(1, true)
        val linkMovement = a.getBoolean(2, false)

        val shadowDx = a.getDimension(4, 0f)
        val shadowDy = a.getDimension(5, 0f)
        val shadowRadius = a.getDimension(6, 0f)
        val shadowColor = a.getColor(3, Color.TRANSPARENT)
        a.recycle()

        if (singleLine) {
            transformationMethod = SingleLineTransformationMethod.getInstance()
        }
        if (clickable) {
            isClickable = true
        }
        if (linkMovement) {
            // Link movement lets links inside the text respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        // Transparent is the default color, so the shadow is set only when a color was given.
        if (shadowColor != Color.TRANSPARENT) {
            super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        }
    }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        // Setting the current value again skips the drawable state refresh.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (isChecked) {
            // One extra slot is reserved so the checked state can be merged into the superclass's
            // array.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            val otherStates = ViewHelper.CHECKED_STATE_SET
            mergeDrawableStates(drawableState, otherStates)
            return drawableState
        }
        return super.onCreateDrawableState(extraSpace)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    override fun performClick(): Boolean {
        // The toggle happens before super.performClick, so click listeners see the new state.
        if (clickable) {
            toggle()
        }

        return super.performClick()
    }
}
