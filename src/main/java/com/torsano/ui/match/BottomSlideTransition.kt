/*
 * Slides rootView up from below its parent's bottom edge when shown and back down when hidden,
 * each over 400 ms, as the show and hide animations of a VisibilityToggler that starts INVISIBLE.
 * Both animations first switch the view to a hardware layer, and the two finished callbacks switch
 * it back to no layer.
 */
package com.torsano.ui.match

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.torsano.animation.VisibilityState
import com.torsano.animation.VisibilityToggler
import com.torsano.animation.toCompletable
import com.torsano.base.view.layoutComplete
import io.reactivex.Completable

/**
 * Slides the root view in from the bottom of its parent and back out again.
 */
class BottomSlideTransition (private val rootView: View) : VisibilityToggler(VisibilityState.INVISIBLE) {
    override fun createShowAnimation(): Completable {
        // The view stays invisible until layoutComplete finishes and the deferred block makes it
        // visible just as the slide begins.
        rootView.visibility = View.INVISIBLE
        rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        return rootView.layoutComplete()
                .concatWith(Completable.defer {
                    rootView.visibility = View.VISIBLE
                    // This is the distance from the view's top to the parent's bottom. With a
                    // parent height of 1920 and a top of 1200, dy is 720, so the slide starts with
                    // the view's top exactly at the parent's bottom edge. It is read inside defer,
                    // after layoutComplete.
                    val dy = (rootView.parent as View).height - rootView.top
                    val animator = ObjectAnimator
                            .ofFloat(rootView, View.TRANSLATION_Y, dy.toFloat(), 0f)
                            .setDuration(400)

                    return@defer animator.toCompletable(false)
                })
    }

    override fun createHideAnimation(): Completable {
        rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // The hide distance is taken from the current layout at hide time, and the accelerating
        // interpolator makes the view speed up as it leaves.
        val dy = (rootView.parent as View).height - rootView.top
        val animator = ObjectAnimator
                .ofFloat(rootView, View.TRANSLATION_Y, 0f, dy.toFloat())
                .setDuration(400)
                .apply { interpolator = AccelerateInterpolator() }

        return animator.toCompletable(false)
    }

    override fun onShowFinished() {
        rootView.setLayerType(View.LAYER_TYPE_NONE, null)
    }

    override fun onHideFinished() {
        rootView.setLayerType(View.LAYER_TYPE_NONE, null)
    }
}
