/*
 * RxJava predicate keeping only Optionals that hold a value.
 */
package com.torsano.base.optional

import io.reactivex.functions.Predicate

internal object IsPresentFilter : Predicate<Optional<*>> {

    override fun test(optional: Optional<*>): Boolean = optional.isPresent

}
