/*
 * Caches view types and items from SectionedItemList for each index. The arrays are sized by
 * count() on first use. The superclass computes each value once, and later calls reuse it, except
 * items that come back null.
 */
package com.torsano.util

import com.torsano.base.optional.Lazy

class MemoizedValues : SectionedItemList() {
    private val intCache = Lazy.lazy { IntArray(count()) { Int.MIN_VALUE } }
    private val objectCache = Lazy.lazy { arrayOfNulls<Any>(count()) }

    /**
     * Int.MIN_VALUE marks a slot that has not been computed yet.
     */
    override fun getViewType(index: Int): Int = intCache.getValue()[index]
        .takeIf { it != Int.MIN_VALUE }
        ?: super.getViewType(index).also { viewType ->
            intCache.getValue()[index] = viewType
        }

    override fun <T> getItem(index: Int): T? = objectCache.getValue()[index]
        ?.let {
            @Suppress("UNCHECKED_CAST") // Value was not null: it must be of type T
            it as T
        } ?: super.getItem<T>(index)?.also { item ->
        objectCache.getValue()[index] = item
    }
}
