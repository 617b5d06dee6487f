/*
 * Holds a value that may be absent; a null inside means empty. The constructor is private, so
 * instances come from the companion factories, and empty() returns one shared instance cast to the
 * requested type. Equality and hash code follow the held value, so two Optionals of equal values
 * compare equal.
 */
package com.torsano.base.optional

class Optional<out T> private constructor(private val value: T? = null) {

    companion object {

        @JvmStatic
        fun <T : Any> of(value: T?): Optional<T> = Optional(value)

        @JvmStatic
        fun <T : Any> ofNullable(value: T?): Optional<T> {
            return if (value == null) empty() else of(value)
        }

        @JvmStatic
        fun <T> empty(): Optional<T> = EMPTY as Optional<T>

        private val EMPTY = Optional<Any>()

    }


    val isPresent: Boolean
        get() = value != null

    fun get(): T = value ?: throw NoSuchElementException("No value present")

    fun orElse(other: @UnsafeVariance T): T = value ?: other

    fun orElseNull(): T? = value

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is Optional<*> -> false
            else -> value == other.value
        }
    }

    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String = super.toString()

}
