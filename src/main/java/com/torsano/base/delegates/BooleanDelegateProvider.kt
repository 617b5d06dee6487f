/*
 * Gives a property a Boolean that follows a source stream: provideDelegate runs once for each
 * delegated property, builds a BooleanStateDelegate and subscribes it through WeakObserver, so
 * later emissions update the value.
 */
package com.torsano.base.delegates

import com.torsano.util.WeakObserver
import io.reactivex.Observable
import kotlin.reflect.KProperty

class BooleanDelegateProvider(
    private val propertyId: Int,
    private val initialValue: Boolean,
    private val source: Observable<Boolean>
) {
    operator fun provideDelegate(thisRef: PropertyOwner, property: KProperty<*>): BooleanStateDelegate {
        val delegate = BooleanStateDelegate(initialValue, thisRef, propertyId)
        source.subscribe(WeakObserver(delegate))
        return delegate
    }
}
