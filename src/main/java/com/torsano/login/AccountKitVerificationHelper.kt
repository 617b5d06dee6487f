/*
 * Starts a phone-number verification screen, turns its activity result into an authorization code,
 * and also asks the Graph API whether the signed-in account is verified. clearState must run
 * first: it creates the codeSubject that observeToken returns, then launches the screen with
 * request code 13. When the screen returns, onActivityResult settles that same subject with the
 * code or an error. observeVerified stands apart from this flow and needs only an AccessToken.
 */
package com.torsano.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.accountkit.AccountKitLoginResult
import com.facebook.accountkit.ui.AccountKitActivity
import com.facebook.accountkit.ui.AccountKitConfiguration
import com.torsano.ApiManager
import com.torsano.util.Logger
import com.torsano.util.getBooleanOrDefault
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.CancellationException

class AccountKitVerificationHelper(
        private val activity: Activity
) : LoginView {
    /**
     * The Parcelable must be an AccessToken, or the cast throws when subscribed. The result is
     * emitted from the Graph request callback, not on the subscribing thread.
     */
    override fun observeVerified(externalLoginInfo: Parcelable): Single<Boolean>
            = Single.create(SingleOnSubscribe { emitter: SingleEmitter<Boolean> ->
                val request = GraphRequest.newMeRequest(externalLoginInfo as AccessToken) { json, response ->
                    if (response.error != null) {
                        if (!emitter.isDisposed) {
                            emitter.onError(response.error.exception)
                        }
                    } else {
                        // emits true when the account is not verified
                        emitter.onSuccess(!json.getBooleanOrDefault("verified", false))
                    }
                }
                // Only these fields are requested, so the reply carries "verified" when the server
                // provides it; if absent, getBooleanOrDefault yields false and true is emitted.
                val parameters = Bundle()
                parameters.putString("fields", "id,name,verified")
                request.parameters = parameters
                request.executeAsync()
            })

    /**
     * Ignores any result whose request code is not the one clearState used; result codes other
     * than OK and CANCELED leave the subject unsettled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.logDebug(TAG, "requestCode = $requestCode, resultCode = $resultCode")
        if (requestCode == AccountKitVerificationHelper.VERIFICATION_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Stays false unless the intent, its login result and its code are all present and
                // a subject exists, so any missing piece ends in VerificationFailedException.
                var tokenDelivered = false
                if (data != null) {
                    val loginResult = data.getParcelableExtra<AccountKitLoginResult>("account_kit_log_in_result")
                    if (loginResult != null) {
                        val code = loginResult.authorizationCode
                        if (code != null && codeSubject != null) {
                            codeSubject!!.onSuccess(code)
                            tokenDelivered = true
                        }
                    }
                }
                if (!tokenDelivered) {
                    codeSubject?.onError(VerificationFailedException())
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled screen fails the subject with CancellationException, letting callers
                // tell backing out apart from a failed verification.
                codeSubject?.onError(CancellationException())
            }
        }
    }

    /**
     * Throws if clearState has not yet created the subject; each call after it returns the subject
     * of the latest clearState.
     */
    override fun observeToken(): Single<String> {
        return codeSubject!!
    }

    override fun clearState() {
        // A fresh subject replaces the old one before the screen starts, so a result only reaches
        // subscribers of the latest attempt.
        codeSubject = SingleSubject.create()

        val intent = Intent(activity, AccountKitActivity::class.java)
        val configurationBuilder = AccountKitConfiguration.AccountKitConfigurationBuilder(
                com.facebook.accountkit.ui.LoginType.PHONE,
                AccountKitActivity.ResponseType.CODE)

        // Reading phone state and receiving SMS are both enabled only when Google Play Services is
        // available on the device.
        val isGmsAvailable = ApiManager.isGooglePlayServicesAvailable(activity.applicationContext)
        configurationBuilder.setReadPhoneStateEnabled(isGmsAvailable)
        configurationBuilder.setReceiveSMS(isGmsAvailable)

        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build())
        activity.startActivityForResult(intent, AccountKitVerificationHelper.VERIFICATION_REQUEST)
    }

    /**
     * Null until the first clearState; written there and read by onActivityResult and
     * observeToken.
     */
    private var codeSubject: SingleSubject<String>? = null

    companion object {
        private const val TAG = "FacebookVerificationHelper"
        private const val VERIFICATION_REQUEST = 13
    }
}
