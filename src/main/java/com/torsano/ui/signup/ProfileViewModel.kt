/*
 * Exposes the signed-in user's profile and an upload-finished flag as bindable properties for data
 * binding.
 */
package com.torsano.ui.signup

import com.torsano.base.delegates.ObservableDelegates
import com.torsano.base.delegates.ResultValueDelegateProvider
import com.torsano.base.fragment.BaseViewModel
import com.torsano.base.thread.AppSchedulers
import com.torsano.login.LoginManager2
import com.torsano.model.UserProfileInfo
import io.reactivex.Observable

class ProfileViewModel(cleared: Observable<*>) : BaseViewModel() {
	/**
	 * Follows the login manager's profile stream on the main thread, starting at null, until
	 * cleared emits.
	 */
	val me by ResultValueDelegateProvider<UserProfileInfo?>(
			29,
			null,
			LoginManager2.observeUserProfileInfo()
					.observeOn(AppSchedulers.mainScheduler())
					.takeUntil(cleared))

	var uploadCompleted by ObservableDelegates.bindable(48, false)
}
