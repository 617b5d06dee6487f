/*
 * Fragment base that keeps its page visibility in a BehaviorSubject starting at INVISIBLE. New
 * subscribers get the current value at once, and setPageVisibility emits only real changes.
 */
package com.torsano.ui.main

import com.torsano.base.LifecycleFragment
import com.torsano.util.PageVisibility
import com.torsano.util.PageVisibilityHolder as PageVisibilityOwner
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

open class PageVisibilityHolder : LifecycleFragment(), PageVisibilityOwner {

    private val visibilitySubject = BehaviorSubject.createDefault(PageVisibility.INVISIBLE)

    override fun setPageVisibility(value: PageVisibility) {
        // Skip emitting an unchanged value
        if (visibilitySubject.value != value) {
            visibilitySubject.onNext(value)
        }
    }

    override fun getPageVisibilityStream(): Observable<PageVisibility> = visibilitySubject

    /**
     * The assertion holds because the subject starts with a default and is only fed non-null
     * values.
     */
    open fun getVisibility(): PageVisibility = visibilitySubject.value!!
}
