/*
 * Creates a ValueDelegate seeded with initialValue for each property and subscribes it through
 * WeakObserver to source, so every emission after that goes through the delegate's change check.
 */
package com.torsano.base.delegates

import com.torsano.util.WeakObserver
import io.reactivex.Observable
import kotlin.reflect.KProperty

class ValueDelegateProvider<T>(private val propertyId: Int, private val initialValue: T, private val source: Observable<T>) {
    operator fun provideDelegate(thisRef: PropertyOwner,  property: KProperty<*>): ValueDelegate<T> {
        val delegate = ValueDelegate(initialValue, thisRef, propertyId)
        source.subscribe(WeakObserver(delegate))
        return delegate
    }
}
