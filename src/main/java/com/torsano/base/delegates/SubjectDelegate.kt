package com.torsano.base.delegates

import io.reactivex.subjects.a
import kotlin.reflect.KProperty

/**
 * Pass-through to the subject with no owner notification. thisRef is ignored, so any class can use
 * it.
 */
class SubjectDelegate<T>(private val subject: a<T>) {
    operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        return subject.m()
    }

    operator fun setValue(
        thisRef: Any,
        property: KProperty<*>,
        newValue: T
    ) {
        subject.a_(newValue)
    }
}
