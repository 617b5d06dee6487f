/*
 * Animates a match details panel together with a profile bar. The panel slides up and a dim view
 * fades in, while the bar widens to the right and the divider, add-friend button and badge shift
 * right with it. Hiding reverses each of these moves. The show animation records the bar's and
 * peer info's right edges in fields, and the hide animation reads them back, so hide depends on an
 * earlier show. The finished callbacks clear the translations and rewire the bar's
 * ConstraintLayout end constraint. showFriendIfNeeded and tryHideFriend start forced show or hide
 * runs, each ending when destroyViewSignal emits.
 */
package com.torsano.ui.match

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.animation.OvershootInterpolator
import com.torsano.animation.VisibilityState
import com.torsano.animation.VisibilityToggler
import com.torsano.animation.addCallbacks
import com.torsano.animation.playTogether
import com.torsano.animation.toCompletable
import com.torsano.base.rx.takeUntil
import com.torsano.base.view.layoutComplete
import com.torsano.util.DimensionUtils
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Controls animation of match details view.
 */
class MatchDetailsTransition(
        private val dimView: View,
        private val detailsContainer: View,
        private val profileBar: View,
        private val nextMatchButton: View,
        private val peerInfoView: View,
        private val dividerView: View,
        private val addFriendButton: View,
        private val friendNewBadgeView: View,
        private val destroyViewSignal: Observable<*>)
    : VisibilityToggler(VisibilityState.INVISIBLE) {

    /**
     * Right edges are captured during show. createHideAnimation uses profileBarRight to work out
     * how far the bar shrinks back, and restores peerInfoView to peerInfoRight. Both stay 0 until
     * a show has passed its layout step.
     */
    private var profileBarRight: Int = 0
    private var peerInfoRight: Int = 0

    override fun createShowAnimation(): Completable {
        dimView.visibility = View.INVISIBLE
        detailsContainer.visibility = View.INVISIBLE

        return Completable
                .mergeArray(dimView.layoutComplete(), detailsContainer.layoutComplete())
                .concatWith(Completable.defer {
                    val dy = (detailsContainer.parent as View).height - detailsContainer.top

                    // dx is the gap the bar grows by. For example, a container right edge of 1080
                    // and a bar right edge of 900 give a dx of 180.
                    val dx = detailsContainer.right - profileBar.right
                    profileBarRight = profileBar.right
                    peerInfoRight = peerInfoView.right

                    val dimAnimator = ObjectAnimator
                            .ofFloat(dimView, View.ALPHA, 0f, 1f)
                            .addCallbacks({ dimView.visibility = View.VISIBLE })

                    // OvershootInterpolator(1f) lets the panel pass its resting position slightly
                    // before it settles.
                    val detailsAnimator = ObjectAnimator
                            .ofFloat(detailsContainer, View.TRANSLATION_Y, dy.toFloat(), 0f)
                            .apply { interpolator = OvershootInterpolator(1f) }
                            .addCallbacks({ detailsContainer.visibility = View.VISIBLE })

                    // The dim fade and the panel slide run as one group, which starts 100 ms after
                    // the outer group.
                    val dimAndDetailsAnimator = playTogether(400, dimAnimator, detailsAnimator)
                            .apply { startDelay = 100 }

                    val dividerVisibilityAnimator = ObjectAnimator
                            .ofFloat(dividerView, View.ALPHA, 1f, 0f)
                            .setDuration(300)

                    // This local copy shadows the field and is captured once, so each update adds
                    // to the starting edge rather than to an edge that has already moved. With a
                    // start of 900 and an animated value of 90, the right edge becomes 990.
                    val profileBarRight = profileBar.right
                    val barAnimator = ValueAnimator.ofInt(0, dx)
                            .apply {
                                addUpdateListener {
                                    val animatedValue = it.animatedValue as Int
                                    // Setting right resizes the bar directly, outside of layout.
                                    // onShowFinished then ties the bar's end to the parent's end
                                    // through its constraints.
                                    profileBar.right = profileBarRight + animatedValue
                                    dividerView.translationX = animatedValue.toFloat()
                                    addFriendButton.translationX = animatedValue.toFloat()
                                    friendNewBadgeView.translationX = animatedValue.toFloat()
                                }
                                interpolator = android.support.v4.view.animation.FastOutSlowInInterpolator()
                            }
                            .setDuration(300)

                    return@defer playTogether(dimAndDetailsAnimator, barAnimator, dividerVisibilityAnimator).toCompletable()
                })
    }

    override fun createHideAnimation(): Completable {
        val dy = (detailsContainer.parent as View).height - detailsContainer.top

        // This reverses the widening: the current right edge minus the recorded one, so 1080 - 900
        // gives 180. If no show has run yet, profileBarRight is still 0.
        val dx = profileBar.right - profileBarRight
        // Puts peerInfoView's right edge back to the value read before the show animation.
        peerInfoView.right = peerInfoRight
        val hideDimAnimator = ObjectAnimator.ofFloat(dimView, View.ALPHA, 1f, 0f)
        val hideDetailsAnimator = ObjectAnimator.ofFloat(detailsContainer, View.TRANSLATION_Y, 0f, dy.toFloat())
                .apply { interpolator = android.support.v4.view.animation.FastOutSlowInInterpolator() }

        val dividerVisibilityAnimator = ObjectAnimator
                .ofFloat(dividerView, View.ALPHA, 0f, 1f)

        val profileBarRight = profileBar.right

        val barAnimator = ValueAnimator.ofInt(0, dx)
                .apply {
                    addUpdateListener {
                        val animatedValue = it.animatedValue as Int

                        // This mirrors the show update. The bar shrinks from its current edge, and
                        // the divider, button and badge translations go from 0 to -dx.
                        profileBar.right = profileBarRight - animatedValue
                        dividerView.translationX = -animatedValue.toFloat()
                        addFriendButton.translationX = -animatedValue.toFloat()
                        friendNewBadgeView.translationX = -animatedValue.toFloat()
                    }
                    interpolator = android.support.v4.view.animation.FastOutSlowInInterpolator()
                }


        // The divider fades back in as the bar shrinks. This is the reverse of the fade-out in the
        // show group.
        return playTogether(300, hideDimAnimator, hideDetailsAnimator, barAnimator, dividerVisibilityAnimator)
                .toCompletable()
    }

    override fun onShowFinished() {
        // The translations are cleared after the constraint change because the shifted views stop
        // relying on the animation offset.
        attachProfileBarToTop()
        addFriendButton.translationX = 0f
        dividerView.translationX = 0f
        friendNewBadgeView.translationX = 0f
    }

    override fun onHideFinished() {
        attachProfileBarToNextButton()
        // GONE, not INVISIBLE, so the hidden dim view and panel take no space in layout.
        dimView.visibility = View.GONE
        detailsContainer.visibility = View.GONE
        addFriendButton.translationX = 0f
        dividerView.translationX = 0f
        friendNewBadgeView.translationX = 0f
    }

    /** Changes constraints of profile bar. */
    private fun attachProfileBarToTop() {
        (profileBar.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // In ConstraintLayout, 0 is PARENT_ID and -1 is UNSET. The bar's end is therefore tied
            // to the parent's end with a 14 dp margin, and width mode 0 is
            // MATCH_CONSTRAINT_SPREAD. If the params are not ConstraintLayout params, nothing
            // changes.
            marginEnd = DimensionUtils.dpToPxInt(14)
            endToEnd = 0
            endToStart = -1
            matchConstraintDefaultWidth = 0
        }?.also {
            // Reassigning layoutParams applies the edited constraints on the next layout.
            profileBar.layoutParams = it
        }
    }

    /** Changes constraints of profile bar. */
    private fun attachProfileBarToNextButton() {
        (profileBar.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // This is the reverse wiring. The end is tied to the start of nextMatchButton with a
            // 20 dp margin, and width mode 1 is MATCH_CONSTRAINT_WRAP.
            marginEnd = DimensionUtils.dpToPxInt(20)
            endToEnd = -1
            endToStart = nextMatchButton.id
            matchConstraintDefaultWidth = 1
        }?.also {
            profileBar.layoutParams = it
        }
    }

    /** Shows the details panel or hides it, depending on the current visibility state. */
    fun showFriendIfNeeded() {
        // A state that is neither invisible nor visible leaves the panel untouched.
        if (currentVisibilityState.isInvisible()) {
            animateFriendPanel(true)
        } else if (currentVisibilityState.isVisible()) {
            animateFriendPanel(false)
        }
    }

    /** Hides the details panel if it is shown. Returns false only when it was already hidden. */
    fun tryHideFriend(): Boolean {
        // Any state other than invisible returns true, even when no hide starts because the state
        // is not yet visible.
        return if (!currentVisibilityState.isInvisible()) {
            if (currentVisibilityState.isVisible()) {
                animateFriendPanel(false)
            }
            true
        } else {
            false
        }
    }

    private fun animateFriendPanel(shown: Boolean) {
        if (shown) {
            // Each call subscribes a new chain, cut off by takeUntil when destroyViewSignal emits.
            // The empty error lambda absorbs errors, so they do not reach RxJava's global error
            // handler.
            showForced()
                    .takeUntil(destroyViewSignal)
                    .subscribe({}, {})
        } else {
            hideForced()
                    .takeUntil(destroyViewSignal)
                    .subscribe({}, {})
        }
    }
}
