/*
 * Keeps a read-only T copied from a stream of Optional. Each onNext unwraps the value and stores
 * it only when it differs. A stored change notifies the owner unless propertyId is -1, and
 * completion or errors keep the last value.
 */
package com.torsano.base.delegates

import com.torsano.base.optional.Optional
import io.reactivex.Emitter
import kotlin.reflect.KProperty

class ResultValueDelegate<T>(
    initialValue: T,
    private val owner: PropertyOwner,
    private val propertyId: Int
) :
    Emitter<Optional<T>> {
    private var value = initialValue

    operator fun getValue(thisRef: PropertyOwner, property: KProperty<*>): T {
        return value
    }

    override fun onComplete() {

    }

    override fun onNext(newValue: Optional<T>) {
        val v = newValue.orElseNull() as T
        // The comparison uses equals. For example, with value null, an Optional of 5 stores 5 and
        // notifies, and a second Optional of 5 is then dropped.
        if (value != v) {
            value = v
            // -1 means there is no property to notify
            if (propertyId != -1) {
                owner.notifyPropertyChanged(propertyId)
            }
        }
    }

    override fun onError(e: Throwable) {

    }
}
