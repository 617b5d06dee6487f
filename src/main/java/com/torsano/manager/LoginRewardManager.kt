/*
 * Exposes the login reward state from a ReplayCache loaded by
 * LoginRewardObservables.getLoginRewardState; refreshLoginReward terminates the cache, and
 * clearLoginReward, which logout calls, clears it.
 */
package com.torsano.manager

import com.dramezo.api.dto.LoginRewardState
import com.dramezo.api.service.LoginRewardObservables
import com.torsano.base.cache.ReplayCache
import io.reactivex.Observable

object LoginRewardManager {
    private val rewardCache = ReplayCache {
        LoginRewardObservables.getLoginRewardState().toObservable()
    }

    @JvmStatic
    fun observeLoginRewardState(): Observable<LoginRewardState> = rewardCache.observe()

    @JvmStatic
    fun refreshLoginReward() {
        rewardCache.terminate()
    }

    @JvmStatic
    fun clearLoginReward() {
        rewardCache.clear()
    }
}
