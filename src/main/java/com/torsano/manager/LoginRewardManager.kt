package com.torsano.manager

import com.dramezo.api.dto.LoginRewardState
import com.dramezo.api.service.LoginRewardObservables
import com.torsano.base.cache.ReplayCache
import io.reactivex.p

object LoginRewardManager {
    private val rewardCache = ReplayCache {
        LoginRewardObservables.getLoginRewardState().d()
    }

    @JvmStatic
    fun observeLoginRewardState(): p<LoginRewardState> = rewardCache.observe()

    @JvmStatic
    fun refreshLoginReward() {
        // Refresh uses terminate; logout goes through clearLoginReward, which uses clear.
        rewardCache.terminate()
    }

    @JvmStatic
    fun clearLoginReward() {
        rewardCache.clear()
    }
}
