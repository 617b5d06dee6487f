/*
 * Unwraps an Optional's value; an empty one would throw, so unwrapPresent filters first.
 */
package com.torsano.base.optional

import io.reactivex.functions.Function

internal object OptionalValueMapper : Function<Optional<*>, Any> {

    override fun apply(optional: Optional<*>): Any = optional.orElseNull()!!

}
