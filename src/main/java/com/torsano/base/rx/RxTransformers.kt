package com.torsano.base.rx

import com.torsano.base.optional.Optional
import com.torsano.base.optional.unwrapPresent
import io.reactivex.CompletableTransformer
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer

/** Factories for Rx transformers. */
object RxTransformers {

    /** Transformer factories for [io.reactivex.Single]. */
    object SingleTransformers {
        /**
         * Lets Java callers apply the takeUntil extension through compose(). The Single is
         * cancelled once other emits or completes.
         */
        @JvmStatic
        fun <T> takeUntil(other: Observable<*>): SingleTransformer<T, T> =
            SingleTransformer<T, T> {
                it.takeUntil(other)
            }
    }

    /** Transformer factories for [io.reactivex.Maybe]. */
    object MaybeTransformers {

        /**
         * Maybe counterpart. other is cut down to its first element before it is used to stop this
         * Maybe.
         */
        @JvmStatic
        fun <T> takeUntil(other: Observable<*>): MaybeTransformer<T, T> =
            MaybeTransformer<T, T> {
                it.takeUntil(other)
            }
    }

    /** Transformer factories for [Observable]. */
    object ObservableTransformers {

        /** Converts an [Observable] of [Optional] into an [Observable] of its present values. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> transformer(): ObservableTransformer<Optional<T>, T> =
            ObservableTransformer<Optional<Any>, Any> { it.unwrapPresent() } as ObservableTransformer<Optional<T>, T>
    }

    /** Transformer factories for [io.reactivex.Completable]. */
    object CompletableTransformers {
        /**
         * Completable counterpart. Fails with CancellationException if other emits or completes
         * before the source terminates.
         */
        @JvmStatic
        fun takeUntil(other: Observable<*>): CompletableTransformer =
            CompletableTransformer {
                it.takeUntil(other)
            }
    }
}
