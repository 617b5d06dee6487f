package com.torsano.base.sync

import com.torsano.base.delegates.PropertyOwner
import io.reactivex.Emitter
import kotlin.reflect.KProperty

/**
 * Property delegate backed by a [SynchronizableValue]. Notifies the owning container about the
 * property ID whenever a new value is emitted.
 */
internal class SynchronizedProperty<T : Any>(
    private val propertyContainer: PropertyOwner,
    private val propertyId: Int,
    private val data: SynchronizableValue<T>
) : Emitter<T> {

    /**
     * Completion and errors from the value stream are dropped.
     */
    override fun onComplete() {}

    override fun onError(e: Throwable) {}

    operator fun getValue(thisRef: PropertyOwner, property: KProperty<*>): T {
        return data.value
    }

    operator fun setValue(thisRef: PropertyOwner, property: KProperty<*>, newValue: T) {
        // Unlike the SynchronizableValue.value setter, this path uploads a changed value.
        data.updateClientValue(newValue)
    }

    override fun onNext(value: T) {
        // The emitted item is ignored; only propertyId is reported.
        propertyContainer.notifyPropertyChanged(propertyId)
    }
}
