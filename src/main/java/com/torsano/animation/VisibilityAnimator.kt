/*
 * Runs show and hide animations against one VisibilityState held in a BehaviorSubject. Each call
 * decides only on subscription: it joins an animation in flight, rejects a move from the wrong
 * state, completes at once if no move is needed, or sets SHOWING or HIDING and runs the supplied
 * animation, which settles the state to VISIBLE or INVISIBLE and then runs the finalizer on the
 * main thread.
 */
package com.torsano.animation

import com.torsano.base.rx.takeUntil
import com.torsano.base.thread.AppSchedulers
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException

abstract class VisibilityAnimator protected constructor(defaultVisibility: VisibilityState) {
    /**
     * Despite the names, these hold the shared stream of the show or hide in flight; null means
     * none is running, and completion resets them.
     */
    private var showDisposable: Observable<Any>? = null
    private var hideDisposable: Observable<Any>? = null

    protected val visibilityState: BehaviorSubject<VisibilityState> =
            BehaviorSubject.createDefault(defaultVisibility)

    val currentVisibilityState: VisibilityState
        get() = visibilityState.value!!

    protected fun animateShow(ignoreState: Boolean, supplier: () -> Completable, finalizer: () -> Unit): Completable = Completable.defer(
            Callable<CompletableSource> {
                // An in-flight show is joined, not restarted. With ignoreState false any state but
                // INVISIBLE fails with CancellationException; otherwise a state flagged hidden
                // starts a show and any other state completes immediately.
                return@Callable showDisposable?.ignoreElements() ?: if (!ignoreState && visibilityState.value != VisibilityState.INVISIBLE) Completable.error(CancellationException())
                else if (visibilityState.value!!.hidden) {
                    visibilityState.onNext(VisibilityState.SHOWING)
                    // Through takeUntil the animation is cut short once the state stops being
                    // SHOWING, such as when a hide sets HIDING; onErrorComplete turns errors into
                    // completion so the finalizer still runs.
                    supplier()
                            .doOnComplete { visibilityState.onNext(VisibilityState.VISIBLE) }.takeUntil(visibilityState.filter(NotShowingPredicate))
                            .onErrorComplete()
                            .observeOn(AppSchedulers.mainThreadScheduler)
                            .doOnComplete {
                                showDisposable = null
                                finalizer()

                            }
                            .toObservable<Any>()
                            .publish()
                            .refCount().let {
                                // publish().refCount() shares one run among all subscribers and is
                                // cached before returning, so a second call during the run joins
                                // it; when the last subscriber disposes, the animation is disposed
                                // too.
                                showDisposable = it
                                it.ignoreElements()
                            }
                } else Completable.complete()
            }
    )

    /**
     * Mirrors animateShow with VISIBLE as the required state and INVISIBLE as the settled one;
     * unlike animateShow, the deferred decision itself is subscribed on the main thread.
     */
    protected fun animateHide(ignoreState: Boolean, supplier: () -> Completable, finalizer: () -> Unit) = Completable.defer(
            Callable<CompletableSource> {
                return@Callable hideDisposable?.ignoreElements() ?: if (!ignoreState && visibilityState.value != VisibilityState.VISIBLE) Completable.error(CancellationException())
                else if (!visibilityState.value!!.hidden) {
                    visibilityState.onNext(VisibilityState.HIDING)
                    supplier()
                            .doOnComplete { visibilityState.onNext(VisibilityState.INVISIBLE) }.takeUntil(visibilityState.filter(NotHidingPredicate))
                            .onErrorComplete()
                            .observeOn(AppSchedulers.mainThreadScheduler)
                            .doOnComplete {
                                hideDisposable = null
                                finalizer()

                            }
                            .toObservable<Any>()
                            .publish()
                            .refCount().let {
                                hideDisposable = it
                                it.ignoreElements()
                            }
                } else Completable.complete()
            }
    ).subscribeOn(AppSchedulers.mainThreadScheduler)
}
