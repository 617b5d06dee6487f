/*
 * Animates the gender popup in and out as a VisibilityToggler that starts INVISIBLE. On show, the
 * dim overlay and the popup fade from alpha 0 to 1 while the popup slides down 20dp into place.
 * Hide plays the reverse. Each animation is built with playTogether and wrapped as a Completable.
 * The popup is drawn on a hardware layer while an animation runs, and the finish hooks return it
 * to no layer.
 */
package com.torsano.ui.match

import android.animation.ObjectAnimator
import android.util.TypedValue
import android.view.View
import com.torsano.animation.VisibilityState
import com.torsano.animation.VisibilityToggler
import com.torsano.animation.playTogether
import com.torsano.animation.toCompletable
import com.torsano.databinding.GenderFilterBinding
import io.reactivex.Completable

class GenderPopupAnimator(
        private val binding: GenderFilterBinding,
        private val anchorView: View?
) : VisibilityToggler(VisibilityState.INVISIBLE) {
    override fun createShowAnimation(): Completable {
        setHardwareLayer(true)

        // 20dp in pixels at the display density; for example, 60px at density 3.
        val offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, binding.root.resources.displayMetrics)

        val alpha = ObjectAnimator.ofFloat(binding.dimOverlay, View.ALPHA, 0f, 1f)
        val window = ObjectAnimator.ofFloat(binding.popupLayout, View.ALPHA, 0f, 1f)
        val position = ObjectAnimator.ofFloat(binding.popupLayout, View.TRANSLATION_Y, -offset, 0f).apply {
            interpolator = android.support.v4.view.animation.FastOutSlowInInterpolator()
        }
        // Show turns 0→180 and hide turns 180→360, so each show/hide pair ends on a full turn. The
        // value is null when there is no anchor and is then left out.
        val anchorRotation = anchorView?.let { ObjectAnimator.ofFloat(anchorView, View.ROTATION, 0f, 180f) }

        // The spread adds the rotation only when an anchor exists, and every animator gets the
        // same 200 passed to playTogether.
        return playTogether(200, alpha, window, position, *listOfNotNull(anchorRotation).toTypedArray()).toCompletable()
    }

    override fun createHideAnimation(): Completable {
        setHardwareLayer(true)

        val offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, binding.root.resources.displayMetrics)

        val alpha = ObjectAnimator.ofFloat(binding.dimOverlay, View.ALPHA, 1f, 0f)
        val window = ObjectAnimator.ofFloat(binding.popupLayout, View.ALPHA, 1f, 0f)
        // Slides back up to -offset, mirroring the show slide.
        val position = ObjectAnimator.ofFloat(binding.popupLayout, View.TRANSLATION_Y, 0f, -offset).apply {
            interpolator = android.support.v4.view.animation.FastOutSlowInInterpolator()
        }
        val anchorRotation = anchorView?.let { ObjectAnimator.ofFloat(anchorView, View.ROTATION, 180f, 360f) }

        return playTogether(200, alpha, window, position, *listOfNotNull(anchorRotation).toTypedArray()).toCompletable()
    }

    override fun onShowFinished() = setHardwareLayer(false)

    override fun onHideFinished() = setHardwareLayer(false)

    /**
     * Only popupLayout changes layer type; dimOverlay keeps its default.
     */
    private fun setHardwareLayer(hardware: Boolean) {
        binding.popupLayout.setLayerType(if (hardware) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_NONE, null)
    }

    companion object
}
