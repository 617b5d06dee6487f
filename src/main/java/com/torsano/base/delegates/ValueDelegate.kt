/*
 * Holds a T updated only by an upstream stream through onNext, and keeps its last value after
 * completion or errors. Changes notify the owner unless propertyId is -1.
 */
package com.torsano.base.delegates

import io.reactivex.Emitter
import kotlin.reflect.KProperty

class ValueDelegate<T>(
    initialValue: T,
    private val owner: PropertyOwner,
    private val propertyId: Int
) :
    Emitter<T> {
    private var value = initialValue

    operator fun getValue(thisRef: PropertyOwner, property: KProperty<*>): T {
        return value
    }

    override fun onComplete() {

    }

    override fun onNext(newValue: T & Any) {
        // For example, with value 3, emissions 3, 4 and 4 store only 4 and notify once.
        if (value != newValue) {
            value = newValue
            // -1 means there is no property to notify
            if (propertyId != -1) {
                owner.notifyPropertyChanged(propertyId)
            }
        }
    }

    override fun onError(e: Throwable) {

    }
}
