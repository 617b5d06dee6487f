/*
 * Keeps the gem quantity in a ReplayCache filled by the inventory lookup. setGemCount writes a
 * known balance into the cache, and passing null clears the cache instead of storing a value.
 */
package com.torsano.repository

import com.dramezo.api.service.InventoryObservables
import com.torsano.base.cache.ReplayCache
import io.reactivex.Observable

object GemCountCache {
    // Loads the gem inventory item on demand and exposes its quantity (0 when unknown)
    private val gemCount = ReplayCache {
        InventoryObservables.getInventoryItem("ITEM_ID_GEM").map { it.quantity ?: 0L }.toObservable()
    }

    @JvmStatic
    fun setGemCount(value: Long?) = when (value) {
        null -> gemCount.clear()
        else -> gemCount.update { value }
    }

    @JvmStatic
    fun observeGemCount(): Observable<Long> = gemCount.observe()

    @JvmStatic
    fun clearGemCount() = gemCount.terminate()

    fun invalidate() = gemCount.clear()
}
