/*
 * Maps each view holder from the chat dialog to a stream of the input view's top edge, converted
 * by `CoordinateTransformer` against `targetView`. It serves as the `switchMap` function in
 * `observeTop`. A present holder emits the current top at once if laid out, then on every top
 * change. Disposal removes the layout listener.
 */
package com.torsano.ui.match

import android.view.View
import com.torsano.base.optional.Optional
import com.torsano.util.CoordinateTransformer
import io.reactivex.Observable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Function
import kotlin.LazyThreadSafetyMode

internal class TopPositionMapper(private val targetView: View) : Function<Optional<ChatInputDialogFragment.ChatInputViewHolder>, Observable<Int>> {
    override fun apply(t: Optional<ChatInputDialogFragment.ChatInputViewHolder>): Observable<Int> = mapToTop(t)

    private fun mapToTop(opt: Optional<ChatInputDialogFragment.ChatInputViewHolder>): Observable<Int> {
        return if (opt.isPresent) {
            val viewHolder = opt.get()
            val chatInputView = viewHolder.chatInputView
            Observable.create { subscriber ->
                if (chatInputView.isLaidOut) {
                    // Builds a one-off transformer for the initial value, separate from the lazy
                    // one the listener uses.
                    subscriber.onNext(CoordinateTransformer(viewHolder.rootView, targetView).relativeY(chatInputView.top))
                }
                // The transformer is created only when a top change first arrives.
                val transformerLazy = lazy(LazyThreadSafetyMode.NONE) { CoordinateTransformer(viewHolder.rootView, targetView) }
                val listener = TopChangeListener(subscriber, transformerLazy)
                // Disposal, such as `switchMap` moving to the next holder, detaches the listener
                // from the view.
                subscriber.setDisposable(Disposables.fromAction { chatInputView.removeOnLayoutChangeListener(listener) })
                chatInputView.addOnLayoutChangeListener(listener)
            }
        } else Observable.empty()
    }
}
