/*
 * Stores a T locally for a mutable property; assigning a value that is not equal to the current
 * one saves it and notifies the owning object with propertyId.
 */
package com.torsano.base.delegates

import kotlin.reflect.KProperty

class ValuePropertyDelegate<T>(private val propertyId: Int, initialValue: T) {
    private var value = initialValue

    operator fun getValue(thisRef: PropertyOwner, property: KProperty<*>): T {
        return value
    }

    operator fun setValue(thisRef: PropertyOwner, property: KProperty<*>, newValue: T) {
        if (value != newValue) {
            value = newValue
            thisRef.notifyPropertyChanged(propertyId)
        }
    }

}
