/*
 * Stores a Boolean in the delegate itself; assigning a different value saves it and calls
 * notifyPropertyChanged with propertyId on the owning object, while assigning an equal value does
 * nothing.
 */
package com.torsano.base.delegates

import kotlin.reflect.KProperty

class BooleanPropertyDelegate(private val propertyId: Int, initialValue: Boolean) {
    private var value = initialValue
    operator fun getValue(thisRef: PropertyOwner, property: KProperty<*>): Boolean {
        return value
    }

    operator fun setValue(thisRef: PropertyOwner, property: KProperty<*>, newValue: Boolean) {
        if (value != newValue) {
            value = newValue
            thisRef.notifyPropertyChanged(propertyId)
        }
    }

}
