/*
 * Holds a Boolean that is pushed in from outside, either by calling setValue directly or by an
 * upstream stream calling onNext as an Emitter. A change notifies the owner unless propertyId is
 * -1, and completion or errors leave the last value in place.
 */
package com.torsano.base.delegates

import io.reactivex.Emitter
import kotlin.reflect.KProperty

class BooleanStateDelegate(
    initialValue: Boolean,
    private val owner: PropertyOwner,
    private val propertyId: Int
) :
    Emitter<Any?> {
    private var value: Boolean = initialValue

    operator fun getValue(thisRef: PropertyOwner, property: KProperty<*>): Boolean {
        return value
    }

    override fun onNext(newValue: Any) {
        // The cast throws ClassCastException if the stream delivers anything other than a Boolean.
        setValue(newValue as Boolean)
    }

    override fun onComplete() {

    }

    fun setValue(newValue: Boolean) {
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
