/*
 * Builds a ResultValueDelegate starting from initialValue for each property and feeds it from
 * source through WeakObserver. The out projection accepts streams typed with subtypes of Optional.
 */
package com.torsano.base.delegates

import com.torsano.base.optional.Optional
import com.torsano.util.WeakObserver
import io.reactivex.Observable
import kotlin.reflect.KProperty

class ResultValueDelegateProvider<T>(
    private val propertyId: Int,
    private val initialValue: T,
    private val source: Observable<out Optional<T>>
) {
    operator fun provideDelegate(thisRef: PropertyOwner,  property: KProperty<*>): ResultValueDelegate<T> {
        val delegate = ResultValueDelegate(initialValue, thisRef, propertyId)
        source.subscribe(WeakObserver(delegate))
        return delegate
    }
}
