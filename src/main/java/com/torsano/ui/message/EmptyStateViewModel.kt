/*
 * Exposes one Boolean as a data-binding property, backed by a BehaviorSubject that starts as
 * false.
 */
package com.torsano.ui.message

import com.torsano.base.delegates.observableDelegate
import com.torsano.base.fragment.BaseViewModel
import io.reactivex.subjects.BehaviorSubject

class EmptyStateViewModel : BaseViewModel() {
    private val emptySubject = BehaviorSubject.createDefault(false)

    // 12 is the data-binding property id
    var empty: Boolean by observableDelegate(12, emptySubject)
}
