/*
 * Contract the property delegates call back into: a data-binding Observable that can be told one
 * property id changed.
 */
package com.torsano.base.delegates

import android.databinding.Observable

/**
 * A data-binding [Observable] that its property delegates can tell about a changed property.
 * The ids are the generated BR ids; -1 is never passed here.
 */
interface PropertyOwner : Observable {

    fun notifyPropertyChanged(propertyId: Int)
}
