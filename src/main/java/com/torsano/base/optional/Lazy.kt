package com.torsano.base.optional

/**
 * peekValue and getAndReset never run the supplier. Before the first getValue they return null
 * cast to T.
 */
interface Lazy<out T> {

    fun getValue(): T

    fun getAndReset(): T

    fun peekValue(): T


    companion object LazyFactory {

        /**
         * Creates a new instance of the [Lazy]
         *
         * The [Lazy] delegate created by this function is **not thread safe**.
         *
         * If you need thread safety, use [lazyMode] or [atomicLazy].
         *
         * @param supplier A lambda supplier of a value to be memoized.
         * @return A value encapsulated for lazy memoizing.
         */
        fun <T> lazy(supplier: () -> T): Lazy<T> = UnsafeLazy(supplier)


        /**
         * Creates a new thread safe instance of the [Lazy]
         *
         * @param synchronized `true` to synchronize every access, `false` for double-checked locking
         *                     without support for [Lazy.getAndReset].
         * @param supplier     A lambda supplier of a value to be memoized.
         * @return A value encapsulated for lazy memoizing.
         */
        fun <T> lazyMode(synchronized: Boolean, supplier: () -> T): Lazy<T> = when (synchronized) {
            true -> SynchronizedLazy(supplier)
            false -> DoubleCheckedLazy(supplier)
        }


        /**
         * Creates a new lock-free thread safe instance of the [Lazy], see [AtomicLazy].
         *
         * @param supplier A lambda supplier of a value to be memoized.
         * @return A value encapsulated for lazy memoizing.
         */
        fun <T> atomicLazy(supplier: () -> T): Lazy<T> = AtomicLazy(supplier)


        /**
         * A thread safe `Lazy` implementation which synchronizes every access on a private lock.
         *
         * @property supplier A `lambda` supplying valued instances of `T`
         */
        internal class SynchronizedLazy<T>(private val supplier: () -> T) : Lazy<T> {

            // null means not computed, so a supplier returning null runs again on every getValue.
            @Volatile private var value: Any? = null
            private val lock = Any()

            // The supplier runs under the lock, so concurrent callers run it at most once per
            // reset.
            override fun getValue(): T = synchronized(lock) {
                (value?.let { it } ?: supplier().apply { value = this }) as T
            }

            override fun getAndReset(): T = synchronized(lock) {
                (value as T).also { value = null }
            }

            override fun peekValue(): T = synchronized(lock) {
                value as T
            }

        }


        /**
         * A thread safe `Lazy` implementation using double-checked locking on a private lock.
         *
         * [getAndReset] is not supported.
         *
         * @property supplier A `lambda` supplying valued instances of `T`
         */
        internal class DoubleCheckedLazy<T>(private val supplier: () -> T) : Lazy<T> {

            @Volatile private var value: Any? = null
            private val lock = Any()

            /**
             * Non-null reads skip the lock. Only callers that see null lock and check again before
             * computing.
             */
            override fun getValue(): T {
                var tmp = value
                return if (tmp == null) {
                    synchronized(lock) {
                        tmp = value
                        if (tmp == null) {
                            value = supplier()
                            tmp = value
                        }
                        tmp as T
                    }
                } else tmp as T
            }

            /**
             * Always throws UnsupportedOperationException.
             */
            override fun getAndReset(): T = unsupported()

            override fun peekValue(): T {
                var tmp = value
                return if (tmp == null) {
                    // Locks only when the value is null, waiting for a computation already under
                    // way.
                    synchronized(lock) {
                        tmp = value
                        tmp as T
                    }
                } else tmp as T
            }

            fun unsupported(): Nothing {
                throw UnsupportedOperationException()
            }

        }


        /**
         * The `Lazy` implementation not using synchronization possibilities of `Kotlin`.
         *
         * It is similar to the `Kotlin`'s [NotThreadSafe][kotlin.LazyThreadSafetyMode.NONE] mode.
         *
         * @property supplier A `lambda` supplying valued instances of `T`
         */
        internal class UnsafeLazy<T>(private val supplier: () -> T) : Lazy<T> {

            private var value: Any? = null

            /**
             * Not synchronized: concurrent callers may each run the supplier, and the last write
             * wins.
             */
            override fun getValue(): T = (value?.let { it } ?: supplier().apply { value = this }) as T

            override fun getAndReset(): T = (value as T).also { value = null }

            override fun peekValue(): T = value as T

        }

    }

}
