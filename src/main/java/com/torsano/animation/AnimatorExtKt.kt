/*
 * Bridges Android Animator lifecycles into RxJava Completables and builds AnimatorSets, so
 * animations can be chained as streams; a converted animator starts only when subscribed, and its
 * end or cancel settles the Completable.
 */
package com.torsano.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import com.torsano.base.thread.AppSchedulers
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.disposables.Disposables
import java.util.concurrent.CancellationException

/**
 * Subscription and disposal both run on the main thread. End completes and cancel errors with
 * CancellationException. Disposal removes the listener before calling end() or cancel(), so the
 * callbacks those trigger do not reach the disposed emitter; endOnDispose picks end(), which jumps
 * to final values, over cancel().
 */
fun Animator.toCompletable(endOnDispose: Boolean = false): Completable = Completable.create(
    CompletableOnSubscribe { emitter: CompletableEmitter ->
        val listener = object : AnimatorListenerAdapter() {

            override fun onAnimationCancel(animator: Animator) {
                removeListener(this)
                emitter.onError(CancellationException())
            }

            override fun onAnimationEnd(animator: Animator) {
                removeListener(this)
                emitter.onComplete()
            }
        }

        emitter.setDisposable(
            Disposables.fromAction {
                removeListener(listener)

                if (endOnDispose) {
                    end()

                } else {
                    cancel()

                }
            }
        )

        addListener(listener)
        start()
    }
).subscribeOn(AppSchedulers.mainThreadScheduler).unsubscribeOn(AppSchedulers.mainThreadScheduler)

fun playTogether(vararg animators: Animator): Animator = playTogether(-1L,null,*animators)
fun playTogether(duration: Long, vararg animators: Animator): Animator = playTogether(duration, null, *animators)

fun playTogether(
        duration: Long,
        interpolator: TimeInterpolator?,
        vararg animators: Animator
): Animator = AnimatorSet().also{ newAnimatorSet ->
    if(duration >= 0L)
        // Only a non-negative duration is applied, so the -1 from the shortest overload leaves
        // each child's own duration as is.
        newAnimatorSet.setDuration(duration)

    newAnimatorSet.interpolator = interpolator
    newAnimatorSet.playTogether(animators.toList())
}

/**
 * Returns the same animator for chaining. Repeat and cancel are ignored, but Android calls
 * onAnimationEnd after a cancel too, so onEnd also runs for cancelled animations.
 */
fun Animator.addCallbacks(
        onStart: ((animator: Animator) -> Unit)? = null,
        onEnd: ((animator: Animator) -> Unit)? = null
) = this.apply{
    addListener(object : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            onEnd?.invoke(animation)

        }

        override fun onAnimationCancel(animator: Animator) {

        }

        override fun onAnimationStart(animation: Animator) {
            onStart?.invoke(animation)

        }
    })
}
