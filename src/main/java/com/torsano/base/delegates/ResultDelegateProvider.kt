/*
 * Creates a ResultDelegate for each property and subscribes it through WeakObserver to its own
 * subject. The replayed current value produces one notification right away if the subject is
 * already seeded.
 */
package com.torsano.base.delegates

import com.torsano.base.optional.Optional
import com.torsano.util.WeakObserver
import io.reactivex.subjects.BehaviorSubject
import kotlin.reflect.KProperty

class ResultDelegateProvider<T>(private val propertyId: Int, private val subject: BehaviorSubject<Optional<T>>) {
    operator fun provideDelegate(
        thisRef: PropertyOwner,
        property: KProperty<*>
    ): ResultDelegate<T> {
        val delegate = ResultDelegate(thisRef, propertyId, subject)
        subject.subscribe(WeakObserver(delegate))
        return delegate
    }
}
