/*
 * Reads and writes a BehaviorSubject's current value directly, with no change notification.
 * Because thisRef is Any, it can be used in any class, and writing null throws at the !!.
 */
package com.torsano.base.delegates

import io.reactivex.subjects.BehaviorSubject
import kotlin.reflect.KProperty

class SubjectDelegate<T>(private val subject: BehaviorSubject<T>) {
    operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        return subject.value as T
    }

    operator fun setValue(
        thisRef: Any,
        property: KProperty<*>,
        newValue: T
    ) {
        subject.onNext(newValue!!)
    }
}
