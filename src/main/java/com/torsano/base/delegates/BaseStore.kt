package com.torsano.base.delegates

import android.databinding.BaseObservable

/**
 * Base class for bindable state holders: [BaseObservable] keeps the binding callbacks and
 * notifies them when a delegated property reports a change.
 */
open class BaseStore : BaseObservable(), PropertyOwner
