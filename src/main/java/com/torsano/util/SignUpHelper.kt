/*
 * Signs up through a login handler created from the login type, and observes the result on the
 * main scheduler. It forwards success or failure to the callback, and logs each outcome at debug
 * level. While the request runs, a progress dialog with the waiting-sign-up message is shown, and
 * the stream is bounded by takeUntil on that dialog.
 */
package com.torsano.util

import android.content.Context
import android.os.Parcelable
import com.torsano.android.R
import com.torsano.base.dialog.Dialogs
import com.torsano.base.rx.takeUntil
import com.torsano.base.thread.AppSchedulers
import com.torsano.login.LoginType
import com.torsano.login.SignUpInfo
import com.torsano.util.Logger.logDebug

class SignUpHelper(private val context: Context,
                   private val loginType: LoginType,
                   private val callback: LoginCallback) {

  companion object {
    private const val TAG = "SignUpHelper"
  }

  fun signUp(externalLoginResult: Parcelable, signUpInfo: SignUpInfo) {
    // Each call creates a new login handler for the stored context.
    loginType.createLoginHandler(context).loginWithSignUp(externalLoginResult, signUpInfo)
        .observeOn(AppSchedulers.mainScheduler())
        .takeUntil(Dialogs.showProgress(context, R.string.waitingsignup, false))
        .subscribe(
            {
              logDebug(TAG, "signUp#onSuccess")
              callback.onLoginSucceeded(it)
            },
            {
              logDebug(TAG, "signUp#onError, $it")
              callback.onLoginFailed(it)
            })
  }
}
