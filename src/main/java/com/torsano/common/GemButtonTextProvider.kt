/*
 * Builds a stream of gem button labels from the cached gem count and the login reward state. The
 * label is derived again each time either source emits.
 */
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
     * combineLatest emits whenever either source emits, using the latest value of each.
     */
    @JvmStatic
    fun observeGemButtonText(context: Context) =
        Observable.combineLatest(GemCountCache.observeGemCount(),
                LoginRewardManager.observeLoginRewardState(),
                BiFunction<Long, LoginRewardState, String> { gemCount, loginRewardState ->
                    when {
                        // Checks run in priority order. For example, 5 gems shows the formatted
                        // count; 0 gems with a rewardable login shows the free-gems text; 0 gems
                        // without it shows the buy-now text.
                        gemCount > 0 -> NumberFormats.formatNumber(context, gemCount)
                        loginRewardState.isLoginRewardable -> context.getString(R.string.gem_button_get_free_gems)
                        else -> context.getString(R.string.gem_button_buy_now)
                    }
                })!!
}
