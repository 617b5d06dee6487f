/*
 * Base for sign-up screens that finish creating an account in one of two ways. After an external
 * login, signUpWithExternalLogin asks the handler for the current login type to turn the result
 * into an auth token. It waits for that token on the main thread and stops waiting when the
 * activity is destroyed. It then opens the main screen when a token comes back, or profile image
 * upload when none does. Subclasses report the outcome of their own sign-up request to
 * onSignUpSucceeded or onSignUpFailed, and call startAuthNotice to open the notice screen.
 */
package com.torsano.ui.signup

import android.content.Intent
import android.os.Parcelable
import android.widget.Toast
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.dramezo.api.dto.LoginResponse
import com.torsano.ApiManager
import com.torsano.analytics.AdjustEventInfo
import com.torsano.analytics.Analytics
import com.torsano.analytics.EventAction
import com.torsano.analytics.EventCategory
import com.torsano.analytics.parameter.SignMethodParameter
import com.torsano.base.ActivityLifecycle
import com.torsano.base.LifecycleActivity
import com.torsano.base.rx.takeUntil
import com.torsano.base.thread.AppSchedulers
import com.torsano.login.LoginManager2
import com.torsano.login.LoginType
import com.torsano.login.SignUpInfo
import com.torsano.util.AccountHelper
import com.torsano.util.EmergencyNotice
import com.torsano.util.LocationHelper
import com.torsano.util.LoginGate
import com.torsano.util.Logger
import com.torsano.util.Navigator
import com.torsano.util.ToastUtils

abstract class SignUpBaseActivity : LifecycleActivity() {
    protected fun signUpWithExternalLogin(externalLoginResult: Parcelable) {
        Analytics.logEvent(
            EventCategory.HOME, EventAction.SIGNUP_METHOD, SignMethodParameter(LoginType.FACEBOOK)
        )

        // When no login type is set, or the type gives no handler, the whole chain is null and the
        // user is logged out and sent back to login instead.
        LoginManager2.loginType?.let { loginType ->
            loginType.createLoginHandler(this)
        }?.let { loginHandler ->
            loginHandler.fetchAuthToken(externalLoginResult)
                .observeOn(AppSchedulers.mainScheduler())
                .takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))
                .subscribe { it ->
                    it.orElseNull()?.let { token ->
                        startActivity(Navigator.mainIntent(this))
                    }

                    // An empty result means there is no token yet, so the user goes on to upload a
                    // profile image; a present token was already handled by the block above.
                    it.orElseNull() ?: goToProfileImageUpload()
                }
        } ?: LoginManager2.logoutAndShowLogin()
    }

    /**
     * Hands the response to ApiManager first, then updates the account, location, login gate and
     * login time, and last reports a sign-up event to Adjust using the token from AdjustEventInfo.
     */
    protected fun onSignUpSucceeded(loginResponse: LoginResponse) {
        ApiManager.onLoginResponse(loginResponse)
        AccountHelper.onLoggedIn(this)
        LocationHelper.updateLocation()
        LoginGate.markLoginSucceeded()
        ApiManager.updateLoginTime()

        Adjust.trackEvent(AdjustEvent(AdjustEventInfo.SIGN_UP.token))
    }

    protected fun onSignUpFailed(e: Throwable) {
        Logger.logDebugWithThrowable("SUBA", "onSignUpFailed", e)
        // The text is a string resource picked from the error by EmergencyNotice, and stays on
        // screen for Toast.LENGTH_LONG.
        ToastUtils.showToastRes(this, EmergencyNotice.errorMessageFor(e), Toast.LENGTH_LONG)
    }

    private fun goToProfileImageUpload() = run {
        startActivity(Intent(this, ProfileImageUploadActivity::class.java).apply {
            // Clearing the task makes the upload screen the only activity, so pressing back does
            // not return to sign-up.
            addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        })
    }

    protected fun startAuthNotice(
        loginType: LoginType,
        externalLoginResult: Parcelable,
        signUpInfo: SignUpInfo
    ) {
        startActivity(
            AuthNoticeActivity.createIntent(this, loginType, externalLoginResult, signUpInfo)
        )
    }
}
