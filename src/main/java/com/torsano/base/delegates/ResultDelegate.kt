/*
 * Exposes a BehaviorSubject of Optional as a plain T property. Reads unwrap the current Optional,
 * writes wrap the new value with Optional.ofNullable, and each emission that reaches onNext
 * notifies the owner with propertyId.
 */
package com.torsano.base.delegates

import com.torsano.base.optional.Optional
import io.reactivex.Emitter
import io.reactivex.subjects.BehaviorSubject
import kotlin.reflect.KProperty

class ResultDelegate<T>(
    private val owner: PropertyOwner,
    private val propertyId: Int,
    private val subject: BehaviorSubject<Optional<T>>
) :
    Emitter<Optional<T>> {

    operator fun getValue(
        thisRef: PropertyOwner,
        property: KProperty<*>
    ): T {
        // The !! throws if the subject has no value yet, so the subject must be seeded before the
        // first read.
        return subject.value!!.orElseNull() as T
    }

    operator fun setValue(
        thisRef: PropertyOwner,
        property: KProperty<*>,
        newValue: T
    ) {
        // Wrapping in ofNullable lets a null assignment reach the subject, which rejects a bare
        // null.
        subject.onNext(Optional.ofNullable(newValue))
    }

    override fun onComplete() {
    }

    override fun onNext(d: Optional<T>) {
        owner.notifyPropertyChanged(propertyId)
    }

    override fun onError(e: Throwable) {

    }
}
