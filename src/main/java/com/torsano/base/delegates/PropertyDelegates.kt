package com.torsano.base.delegates

import com.torsano.base.optional.Optional
import io.reactivex.subjects.a

fun <T> subjectDelegate(subject: a<T>): SubjectDelegate<T> {
    return SubjectDelegate(subject)
}

/**
 * Returns a provider so the owning instance is bound through provideDelegate when the property is
 * declared.
 */
fun <T> resultDelegate(propertyId: Int, subject: a<Optional<T>>): ResultDelegateProvider<T> {
    return ResultDelegateProvider(propertyId, subject)
}

fun <T> observableDelegate(propertyId: Int, subject: a<T>): ObservableDelegateProvider<T> {
    return ObservableDelegateProvider(propertyId, subject)
}
