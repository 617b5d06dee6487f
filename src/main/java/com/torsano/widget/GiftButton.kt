/*
 * A button that shrinks to 0.85 scale on touch down and grows back on release or cancel, with each
 * animation lasting 150 ms. A release inside the bounds while enabled disables the button and
 * fires the click from a callback on the release animator, so one press yields at most one click.
 */
package com.torsano.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.MotionEvent
import com.torsano.animation.addCallbacks
import com.torsano.animation.playTogether

class GiftButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = android.R.attr.buttonStyle) : AppCompatButton(context, attrs, defStyle) {

    private val pressAnimator: Animator = playTogether(150L,
            ObjectAnimator.ofFloat(this, SCALE_X, 1f, 0.85f),
            ObjectAnimator.ofFloat(this, SCALE_Y, 1f, 0.85f))

    private val releaseAnimator: Animator = playTogether(150L,
            ObjectAnimator.ofFloat(this, SCALE_X, 0.85f, 1f),
            ObjectAnimator.ofFloat(this, SCALE_Y, 0.85f, 1f))

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> pressAnimator.start()
            MotionEvent.ACTION_UP -> {
                // Touch coordinates are view-local, so this checks that the finger lifted inside
                // the button; a release outside only scales back without clicking.
                if (Rect(0, 0, width, height).contains(event.x.toInt(), event.y.toInt())) {
                    // the click is performed once the release animation has finished
                    if (isEnabled) {
                        // Disabling first means further presses only animate until something
                        // enables the button again, and nothing in this class does.
                        isEnabled = false
                        releaseAnimator.addCallbacks(null) {
                            // The listener removes itself before clicking so that later release
                            // animations do not click again.
                            releaseAnimator.removeAllListeners()
                            performClick()
                        }.start()
                    } else {
                        releaseAnimator.start()
                    }
                } else {
                    releaseAnimator.start()
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                releaseAnimator.start()
            }
        }
        // Consuming every event bypasses the superclass click handling, so clicks come only from
        // performClick here.
        return true
    }

    override fun onDetachedFromWindow() {
        // Dropping listeners on detach stops a click that would otherwise fire when a running
        // release animation ends.
        releaseAnimator.removeAllListeners()

        super.onDetachedFromWindow()
    }

    companion object
}
