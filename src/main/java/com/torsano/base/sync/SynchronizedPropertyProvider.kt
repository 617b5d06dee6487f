/*
 * At delegation time, creates a SynchronizedProperty for the owning object and subscribes it to
 * the value's changes, wrapped in a WeakObserver.
 */
package com.torsano.base.sync

import com.torsano.base.delegates.PropertyOwner
import com.torsano.util.WeakObserver
import kotlin.reflect.KProperty

internal class SynchronizedPropertyProvider<T : Any>(
    private val propertyId: Int,
    private val synchronizableValue: SynchronizableValue<T>
) {

    operator fun provideDelegate(thisRef: PropertyOwner, property: KProperty<*>): SynchronizedProperty<T> {
        val propConsumer = SynchronizedProperty(thisRef, propertyId, synchronizableValue)
        // The BehaviorSubject replays its current value, so the owner gets one notification right
        // away. distinctUntilChanged drops repeated values.
        synchronizableValue.observe().distinctUntilChanged().subscribe(WeakObserver(propConsumer))
        return propConsumer
    }
}
