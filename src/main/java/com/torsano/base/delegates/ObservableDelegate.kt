package com.torsano.base.delegates

import io.reactivex.Emitter
import io.reactivex.subjects.BehaviorSubject
import kotlin.reflect.KProperty

/**
 * Puts a property over a BehaviorSubject: reads return the subject's current value and writes push
 * into the subject. The owner is told about a change only when the emission comes back through
 * onNext, which needs the subscription the provider makes.
 */
class ObservableDelegate<T>(private val owner: PropertyOwner, private val propertyId: Int, private val subject: BehaviorSubject<T>) :
    Emitter<T> {
    operator fun getValue(
        thisRef: PropertyOwner,
        property: KProperty<*>
    ): T {
        return subject.value as T
    }

    operator fun setValue(
        thisRef: PropertyOwner,
        property: KProperty<*>,
        newValue: T
    ) {
        // RxJava subjects reject null, so a null newValue throws here, at the !!.
        subject.onNext(newValue!!)
    }

    override fun onComplete() {

    }

    override fun onNext(d: T & Any) {
        // There is no equality check, so every emission notifies, repeated values included.
        owner.notifyPropertyChanged(propertyId)
    }

    override fun onError(e: Throwable) {
    }
}
