/*
 * Factory functions used in `by` declarations. resultDelegate and observableDelegate return
 * providers, so subscription happens when the property is declared and the owning object is passed
 * as thisRef. subjectDelegate wraps the subject directly and never notifies.
 */
package com.torsano.base.delegates

import com.torsano.base.optional.Optional
import io.reactivex.subjects.BehaviorSubject

fun <T> subjectDelegate(subject: BehaviorSubject<T>): SubjectDelegate<T> {
    return SubjectDelegate(subject)
}

fun <T> resultDelegate(propertyId: Int, subject: BehaviorSubject<Optional<T>>): ResultDelegateProvider<T> {
    return ResultDelegateProvider(propertyId, subject)
}

fun <T> observableDelegate(propertyId: Int, subject: BehaviorSubject<T>): ObservableDelegateProvider<T> {
    return ObservableDelegateProvider(propertyId, subject)
}
