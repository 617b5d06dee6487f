/*
 * A button that keeps its own checked state, merges it into its drawable state so selectors and an
 * optional overlay drawable react to it, and notifies listeners on each change. Styled attributes
 * set the initial checked state, whether clicks toggle it, a text shadow and the overlay. The
 * static setOnCheckedChangeListener lets data binding register a listener, wrapping it so an
 * inverse binding listener also hears every change. The overlay is resized with the view and drawn
 * over the normal button content.
 */
package com.torsano.widget

import android.content.Context
import android.databinding.InverseBindingListener
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.widget.ImageView
import com.torsano.res.AttrRes
import com.torsano.base.optional.Lazy
import com.torsano.util.ViewHelper

class SuperButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle)
    : AppCompatButton(context, attrs, defStyleAttr), CheckableView {

    companion object {

        @JvmStatic
        fun setOnCheckedChangeListener(view: SuperButton, listener: BooleanCallback?, inverseBindingListener: InverseBindingListener?) {
            // Without an inverse listener the callback is registered directly, and if both are
            // null nothing is registered at all.
            if (inverseBindingListener == null) {
                if (listener != null) {
                    view.addOnCheckedChangeListener(listener)
                }
            } else {
                view.addOnCheckedChangeListener(CheckedChangeAdapter(listener, inverseBindingListener))
            }
        }

        private class CheckedChangeAdapter(private val listener: BooleanCallback?,
                                           private val inverseBindingListener: InverseBindingListener)
            : BooleanCallback {

            /**
             * The optional user callback runs first, then data binding is told the checked value
             * changed so it can read it back.
             */
            override fun onToggle(value: Boolean) {
                if (listener != null) {
                    listener.onToggle(value)
                }
                inverseBindingListener.onChange()
            }
        }
    }

    private var overlay: Drawable? = null
    private var checked: Boolean = false
    // The list is only created once the first listener is added
    private val checkedListeners: Lazy<ArrayList<BooleanCallback>> = Lazy.lazy { arrayListOf<BooleanCallback>() }
    private val toggleOnClick: Boolean

    init {
        val a = context.obtainStyledAttributes(attrs, AttrRes.Attrs.SuperButton)
        // Assigning isChecked goes through setChecked, so a true initial value also refreshes the
        // drawable state.
        isChecked = a.getBoolean(0, false)
        toggleOnClick = a.getBoolean(6, false)
        val shadowDx = a.getDimension(3, 0f)
        val shadowDy = a.getDimension(4, 0f)
        val shadowRadius = a.getDimension(5, 0f)
        val shadowColor = a.getColor(2, Color.TRANSPARENT)
        // The view has no size yet during construction, so the bounds set here are empty until
        // onSizeChanged supplies the real width and height.
        setOverlay(a.getDrawable(1))
        a.recycle()

        if (shadowColor != Color.TRANSPARENT) {
            setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (isChecked) {
            // One extra slot is reserved so the checked state fits when merged into the array the
            // superclass builds.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            ImageView.mergeDrawableStates(drawableState, ViewHelper.CHECKED_STATE_SET)
            return drawableState
        }
        return super.onCreateDrawableState(extraSpace)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Keeps the overlay's state in step with the button so its selector shows the same pressed
        // or checked look.
        overlay?.state = drawableState
        invalidate()
    }

    override fun performClick(): Boolean {
        // Toggling before super.performClick means click listeners already see the new checked
        // value.
        if (toggleOnClick) {
            toggle()
        }

        return super.performClick()
    }

    override fun addOnCheckedChangeListener(listener: BooleanCallback) {
        checkedListeners.getValue().add(listener)
    }

    override fun isChecked() = checked

    override fun toggle() {
        isChecked = !checked
    }

    override fun setChecked(checked: Boolean) {
        // Setting the value it already has does nothing, so listeners only hear real changes.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
            // Listeners are called in the order they were added, each with the new value.
            checkedListeners.peekValue()?.forEach {
                it.onToggle(checked)
            }
        }
    }

    private fun setOverlay(value: Drawable?) {
        if (value != null) {
            value.setBounds(0, 0, width, height)
            value.state = drawableState
            overlay = value
        } else {
            overlay = null
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        overlay?.setBounds(0, 0, w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        overlay?.draw(canvas)
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return super.verifyDrawable(who) || who === overlay
    }
}
