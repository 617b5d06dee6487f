package com.torsano.base.rx

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.CancellationException

/**
 * Fails with a [CancellationException] as soon as [other] emits its first item or completes,
 * unless this [Completable] terminates first.
 */
fun Completable.takeUntil(other: Observable<*>): Completable =
    ambWith(other.firstElement().ignoreElement().andThen(Completable.error(CancellationException())))

/** Cancels this [Single] as soon as [other] emits its first item or completes. */
@Suppress("UNCHECKED_CAST")
fun <T> Single<T>.takeUntil(other: Observable<*>): Single<T> =
    takeUntil((other as Observable<Any>).first(0))

/** Cancels this [Maybe] as soon as [other] emits its first item. */
fun <T> Maybe<T>.takeUntil(other: Observable<*>): Maybe<T> =
    takeUntil(other.firstElement())
