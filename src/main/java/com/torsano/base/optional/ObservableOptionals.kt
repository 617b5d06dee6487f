/*
 * Drops empty Optionals from the stream and emits their held values.
 */
package com.torsano.base.optional

import io.reactivex.Observable

fun <T : Any> Observable<Optional<T>>.unwrapPresent(): Observable<T> {
    return this.filter(IsPresentFilter).map(OptionalValueMapper) as Observable<T>
}
