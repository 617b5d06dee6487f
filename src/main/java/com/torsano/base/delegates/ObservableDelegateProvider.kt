/*
 * Creates an ObservableDelegate for each property and subscribes it through WeakObserver to the
 * same subject it reads and writes. A BehaviorSubject replays its current value, so the owner gets
 * one notification at subscription if the subject already holds one.
 */
package com.torsano.base.delegates

import com.torsano.util.WeakObserver
import io.reactivex.subjects.BehaviorSubject
import kotlin.reflect.KProperty

class ObservableDelegateProvider<T>(private val propertyId: Int, private val subject: BehaviorSubject<T>) {
    operator fun provideDelegate(
        thisRef: PropertyOwner,
        property: KProperty<*>
    ): ObservableDelegate<T> {
        val delegate = ObservableDelegate(thisRef, propertyId, subject)
        subject.subscribe(WeakObserver(delegate))
        return delegate
    }
}
