/*
 * Exposes four view state values, each given an initial value and a stream that stops at
 * clearSignal. They cover the profile, the gem count, the newest attracted user and a flag for new
 * attractions.
 */
package com.torsano.ui.friend

import com.torsano.base.delegates.ResultValueDelegateProvider
import com.torsano.base.delegates.ValueDelegateProvider
import com.torsano.base.fragment.BaseViewModel
import com.torsano.base.optional.Optional
import com.torsano.login.LoginManager2
import com.torsano.repository.AttractedUserRepository
import com.torsano.repository.GemCountCache
import io.reactivex.Observable

class AttractedUserStateHolder(clearSignal: Observable<*>) : BaseViewModel() {

    val me by ResultValueDelegateProvider(29, LoginManager2.userProfileInfo,
            LoginManager2.observeUserProfileInfo().takeUntil(clearSignal))

    val gemAmount by ValueDelegateProvider(16, 0L,
            GemCountCache.observeGemCount().takeUntil(clearSignal))

    /**
     * getOrNull(0) yields null for an empty list instead of throwing, so an empty list publishes
     * an Optional holding null.
     */
    val latestAttractedUserInfo by ResultValueDelegateProvider(27, null,
            AttractedUserRepository.observeAttractedUsers()
                    .map { Optional.of(it.getOrNull(0)) }
                    .takeUntil(clearSignal))

    val hasNewAttractedUser by ValueDelegateProvider(20, false,
            AttractedUserRepository.observeHasNew().takeUntil(clearSignal))

}
