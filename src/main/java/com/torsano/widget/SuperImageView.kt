/*
 * An image view that holds its own checked state, adds it to the drawable state so selector images
 * can follow it, and notifies listeners on each change. Attributes set the initial checked and
 * enabled states, whether clicks toggle the check, and whether an animation drawable starts when
 * drawn. Data binding reaches it through the static methods: one reads the checked value, the
 * other registers a listener wrapped so an inverse binding listener also hears each change.
 */
package com.torsano.widget

import android.content.Context
import android.databinding.InverseBindingListener
import android.graphics.Canvas
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.ImageView
import com.torsano.res.AttrRes
import com.torsano.base.optional.Lazy
import com.torsano.util.ViewHelper

class SuperImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ImageView(context, attrs, defStyleAttr), Checkable {

    companion object {

        /**
         * Static counterpart to setOnCheckedChangeListener that reads the current checked value.
         */
        @JvmStatic
        fun isViewChecked(view: SuperImageView): Boolean {
            return view.isChecked
        }

        @JvmStatic
        fun setOnCheckedChangeListener(view: SuperImageView, listener: BooleanCallback?, inverseBindingListener: InverseBindingListener?) {
            // Without an inverse listener the callback is added directly, and when both are null
            // nothing is added.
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
             * Runs the optional user callback, then signals data binding that the checked value
             * changed.
             */
            override fun onToggle(value: Boolean) {
                if (listener != null) {
                    listener.onToggle(value)
                }
                inverseBindingListener.onChange()
            }
        }
    }

    private var checked: Boolean = false
    // The list is only created once the first listener is added
    private val checkedListeners: Lazy<ArrayList<BooleanCallback>> = Lazy.lazy { arrayListOf<BooleanCallback>() }
    private val clickable: Boolean
    private val animateOnDraw: Boolean

    init {
        val a = context.obtainStyledAttributes(attrs, AttrRes.Attrs.SuperImageView)
        // Enabled defaults to true, so a view with no attribute stays usable.
        isChecked = a.getBoolean(1, false)
        isEnabled = a.getBoolean(0, true)
        clickable = a.getBoolean(3, false)
        animateOnDraw = a.getBoolean(2, false)
        a.recycle()

        // Clickable is only ever switched on here, so a clickable state set by other attributes is
        // left as it was.
        if (clickable) {
            isClickable = true
        }
    }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        // A repeated value is ignored, so refresh and notification happen only on a real change.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()

            checkedListeners.peekValue()?.forEach {
                it.onToggle(checked)
            }
        }
    }

    override fun toggle() {
        isChecked = !checked
    }

    public override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (isChecked) {
            // One extra slot leaves room for the checked state merged in below.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            mergeDrawableStates(drawableState, ViewHelper.CHECKED_STATE_SET)
            return drawableState
        }
        return super.onCreateDrawableState(extraSpace)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    override fun performClick(): Boolean {
        // Toggling before super.performClick lets click listeners see the updated checked value.
        if (clickable) {
            toggle()
        }

        return super.performClick()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Starting from onDraw means the animation begins once the image is actually drawn; start
        // is called again on each later draw while the flag is set.
        if (animateOnDraw) {
            val drawable = drawable
            if (drawable is AnimationDrawable) {
                drawable.start()
            }
        }
    }

    fun addOnCheckedChangeListener(listener: BooleanCallback) {
        checkedListeners.getValue().add(listener)
    }
}
