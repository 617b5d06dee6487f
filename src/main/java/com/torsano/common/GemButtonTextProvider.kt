package com.torsano.common

import android.content.Context
import com.dramezo.api.dto.LoginRewardState
import com.torsano.android.R
import com.torsano.manager.LoginRewardManager
import com.torsano.repository.GemCountCache
import com.torsano.util.NumberFormats
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

object GemButtonTextProvider {
    /**
     * zip emits only once both sources have a new value, pairing them strictly in order.
     */
    @JvmStatic
    fun observeGemButtonText(context: Context) =
        Observable.zip(GemCountCache.observeGemCount(),
                LoginRewardManager.observeLoginRewardState(),
                BiFunction<Long, LoginRewardState, String> { gemCount, loginRewardState ->
                    when {
                        gemCount > 0 -> NumberFormats.formatNumber(context, gemCount)
                        // The free-gems text shows only when the gem count is zero or below.
                        loginRewardState.isLoginRewardable -> context.getString(R.string.gem_button_get_free_gems)
                        else -> context.getString(R.string.gem_button_buy_now)
                    }
                })!!
}
