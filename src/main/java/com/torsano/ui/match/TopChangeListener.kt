/*
 * Emits a view's new top, converted through the shared lazy transformer, only when a layout pass
 * moves the top edge; changes to other edges are ignored.
 */
package com.torsano.ui.match

import android.view.View
import com.torsano.util.CoordinateTransformer
import io.reactivex.ObservableEmitter

internal class TopChangeListener(private val subscriber: ObservableEmitter<Int>, private val transformerLazy: Lazy<CoordinateTransformer>) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (top != oldTop) {
            subscriber.onNext(transformerLazy.value.relativeY(top))
        }
    }
}
