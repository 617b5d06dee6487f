package com.torsano.util

import com.torsano.base.optional.Lazy

class MemoizedValues : SectionedItemList() {
    /**
     * Int.MIN_VALUE marks an empty slot, so a view type equal to it is never cached. Both arrays
     * are sized from count on first use.
     */
    private val intCache = Lazy.factory.create { IntArray(count) { Int.MIN_VALUE } }
    private val objectCache = Lazy.factory.create { arrayOfNulls<Any>(count) }

    override fun getViewType(index: Int): Int = intCache.value[index]
        .takeIf { it != Int.MIN_VALUE }
        ?: super.getViewType(index).also { viewType ->
            intCache.value[index] = viewType
        }

    /**
     * Null items are not cached, so their lookup repeats each time.
     */
    override fun <T : Any> getItem(index: Int): T? = objectCache.value[index]
        ?.let {
            @Suppress("UNCHECKED_CAST") // Value was not null: it must be of type T
            it as T
        } ?: super.getItem<T>(index)?.also { item ->
        objectCache.value[index] = item
    }
}
