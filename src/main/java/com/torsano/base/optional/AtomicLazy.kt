/*
 * Memoizes a supplier's result without locks. Readers return the stored value; on a miss, each
 * racing caller runs the supplier and tries to install its result by compare-and-set, and the
 * first installed result wins.
 */
package com.torsano.base.optional

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class AtomicLazy<out T>(private val supplier: () -> T) : Lazy<T> {

    companion object {

        private val updater = AtomicReferenceFieldUpdater.newUpdater(AtomicLazy::class.java, Any::class.java, "value")

    }


    @Volatile
    // written through [updater], which looks the field up by its name
    private var value: Any? = null

    override fun getValue(): T = (value?.let { it } ?: computeValue()) as T

    override fun getAndReset(): T = updater.getAndSet(this, null) as T

    override fun peekValue(): T = value as T


    private fun computeValue(): T {

        var tmp: Any? = supplier()
        while (!updater.compareAndSet(this, null, tmp)) {
            // A caller that loses the race adopts the winner's value; if a reset cleared it
            // meanwhile, the loop retries installing tmp.
            value?.let { tmp = it } ?: continue
            break
        }

        return tmp as T
    }

}
