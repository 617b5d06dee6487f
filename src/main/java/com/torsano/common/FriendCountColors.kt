/*
 * Holds a color resolved from the application's resources, looked up on first read rather than
 * when the object loads.
 */
package com.torsano.common

import android.support.v4.content.res.ResourcesCompat
import com.torsano.AzarApplication
import com.torsano.android.R

object FriendCountColors {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads resolve the color only
     * once.
     */
    private val newFriendCountLazy = lazy {
        ResourcesCompat.getColor(AzarApplication.getInstance().resources, R.color.new_friend_count, null)
    }
    private val lightRedLazy = lazy {
        ResourcesCompat.getColor(AzarApplication.getInstance().resources, R.color.lightRed, null)
    }

    @JvmStatic
    val newFriendCount: Int
        get() = newFriendCountLazy.value
}
