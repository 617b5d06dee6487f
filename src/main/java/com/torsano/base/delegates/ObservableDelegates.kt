/*
 * Static factories that each wrap their arguments in a new delegate: bindable and both
 * valueProperty forms return ValuePropertyDelegate, while booleanValue and observableValues return
 * BooleanPropertyDelegate. Calls with the same result type are interchangeable, and the
 * one-argument valueProperty makes the type nullable so it can start at null.
 */
package com.torsano.base.delegates

/**
 * Factories for plain bindable properties: the value lives in the delegate, and a set that
 * changes it (by equals) notifies propertyId on the owner.
 */
object ObservableDelegates {

    @JvmStatic
    fun <T> bindable(propertyId: Int, initialValue: T): ValuePropertyDelegate<T> =
        ValuePropertyDelegate(propertyId, initialValue)

    @JvmStatic
    fun <T> valueProperty(propertyId: Int, initialValue: T): ValuePropertyDelegate<T> =
        ValuePropertyDelegate(propertyId, initialValue)

    /** Starts at null. */
    @JvmStatic
    fun <T> valueProperty(propertyId: Int): ValuePropertyDelegate<T?> =
        ValuePropertyDelegate(propertyId, null)

    @JvmStatic
    fun booleanValue(propertyId: Int, initialValue: Boolean): BooleanPropertyDelegate =
        BooleanPropertyDelegate(propertyId, initialValue)

    @JvmStatic
    fun observableValues(propertyId: Int, initialValue: Boolean): BooleanPropertyDelegate =
        BooleanPropertyDelegate(propertyId, initialValue)
}
