/*
 * Wraps a TextView's change callbacks in an Observable. Each subscription gets its own
 * TextWatcher, registered on subscribe and removed when that subscription is disposed, so
 * disposing one leaves the others running. Values arrive on whatever thread edits the view.
 */
package com.torsano.base

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.disposables.Disposables

object RxHelpers {

    /**
     * Emits the text of [view] after each change (not the current text on subscribe); disposing
     * removes the watcher.
     */
    @JvmStatic
    fun textChanges(view: TextView): Observable<CharSequence> = Observable.create { emitter ->
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                emitter.onNext(s)
            }
            override fun afterTextChanged(s: Editable) {}
        }
        // The removal action is in place before the watcher is added, so no callback can fire
        // without a way to detach it.
        emitter.setDisposable(Disposables.fromAction { view.removeTextChangedListener(watcher) })
        view.addTextChangedListener(watcher)
    }
}
