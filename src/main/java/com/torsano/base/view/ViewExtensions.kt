/*
 * Turns View callbacks into Rx sources. clicks emits once per click through the view's single
 * click listener. layoutComplete completes after the next layout pass, or immediately if the view
 * is already laid out.
 */
@file:JvmName("ViewExtensions")

package com.torsano.base.view

import android.view.View
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposables

/**
 * @return an [Observable] that emits whenever a click on this [View] is registered.
 */
fun View.clicks(): Observable<*> {
    // A view holds one click listener, so a newer subscription replaces an older one's listener.
    // Disposing either subscription clears whatever listener is set.
    return Observable.create<Any> { emitter ->
        emitter.setDisposable(Disposables.fromAction { setOnClickListener(null) })
        setOnClickListener { emitter.onNext(0) }
    }
}

/** @return a [Completable] that completes once this [View] has been laid out. */
fun View.layoutComplete(): Completable =
    Completable.create { emitter ->
        if (isLaidOut) emitter.onComplete() else {
            val checkLayout = object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The first layout change completes the emitter and removes the listener, so
                    // later layouts do nothing.
                    emitter.onComplete()
                    removeOnLayoutChangeListener(this)
                }
            }
            // Disposing before any layout removes the listener, so it does not outlive the
            // subscriber.
            emitter.setDisposable(Disposables.fromAction { removeOnLayoutChangeListener(checkLayout) })
            addOnLayoutChangeListener(checkLayout)
        }
    }
