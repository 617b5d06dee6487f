package com.torsano.base.fragment

import com.torsano.base.delegates.BaseStore

/**
 * State kept by [CacheFragment] across configuration changes. Subclasses either have a
 * constructor taking the clear signal (an Observable that emits once the cache is cleared) or
 * a no-argument one.
 */
open class BaseViewModel : BaseStore() {

    /**
     * Called once when the owning cache is cleared, after the clear signal has fired.
     */
    open fun clear() {
    }
}
