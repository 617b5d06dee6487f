/*
 * Shows a notice screen before verification during sign-up, then runs the verification and
 * finishes sign-up with its result. createIntent packs the login type, the external login result
 * and the SignUpInfo into extras under short keys, and onCreate reads them back to build a
 * SignUpHelper and a LoginView handler. Pressing next asks the handler for a token, puts it into a
 * new SignUpInfo and passes that to SignUpHelper.signUp. SignUpHelper reports back through the
 * LoginCallback methods, and activity results are forwarded to the handler.
 */
package com.torsano.ui.signup

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.Parcelable
import com.dramezo.api.dto.LoginResponse
import com.torsano.analytics.Analytics
import com.torsano.analytics.parameter.ScreenName
import com.torsano.android.R
import com.torsano.databinding.AuthNoticeBinding
import com.torsano.base.ActivityLifecycle
import com.torsano.base.rx.takeUntil
import com.torsano.login.LoginType
import com.torsano.login.LoginView
import com.torsano.login.SignUpInfo
import com.torsano.util.LoginCallback
import com.torsano.util.Logger
import com.torsano.util.SignUpHelper
import java.util.concurrent.CancellationException

class AuthNoticeActivity : SignUpBaseActivity(), LoginCallback {
    private lateinit var binding: AuthNoticeBinding
    private lateinit var signUpHelper: SignUpHelper
    private lateinit var externalLoginResult: Parcelable
    private lateinit var signUpInfo: SignUpInfo
    private lateinit var loginType: LoginType
    private lateinit var verificationHelper: LoginView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets the content view and the click listeners first. The next listener reads
        // verificationHelper and signUpHelper only when clicked, and by then onCreate has assigned
        // them.
        getStateHolder()
        val intent = intent

        // The extras are required. A launch without extras, or without "elr", throws here; a
        // missing "lt" or "sui" makes the cast throw.
        val extras = intent.extras!!
        loginType = extras.getSerializable("lt") as LoginType
        externalLoginResult = extras.getParcelable<Parcelable>("elr")!!
        signUpInfo = extras.getSerializable("sui") as SignUpInfo

        // This activity is both the context and the LoginCallback, so signUp results come back to
        // onLoginSucceeded and onLoginFailed below.
        signUpHelper = SignUpHelper(this, loginType, this)

        // The handler is chosen by the login type, and the same instance receives onActivityResult
        // below.
        verificationHelper = loginType.createActivityLoginHandler(this)
    }

    override fun onResume() {
        super.onResume()
        Analytics.updateScreen(0, ScreenName.VERIFICATION_NOTICE)
    }

    private fun getStateHolder() {
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_auth_notice)

        binding.backButton.setOnClickListener {
            finish()
        }

        binding.nextButton.setOnClickListener {
            // Stays disabled while the token stream runs, so repeated taps cannot start parallel
            // verifications. doFinally turns it back on after success, error or disposal.
            binding.nextButton.isEnabled = false

            // Drops whatever the handler kept from an earlier attempt before a new token is
            // observed.
            verificationHelper.clearState()

            Analytics.updateScreen(0, ScreenName.PHONE_VERIFICATION)

            val verifiedSignUpInfo = verificationHelper.observeToken().map { token ->
                SignUpInfo(signUpInfo).also {
                    it.name = token
                }
            }.doFinally {
                binding.nextButton.isEnabled = true
            }

            // Disposes the subscription when the activity is destroyed.
            verifiedSignUpInfo.takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))
                .subscribe({ signUpInfo ->
                    Logger.logVerbose("authnotice", "signUpInfo = $signUpInfo")

                    signUpHelper.signUp(externalLoginResult, signUpInfo)
                },
                    { error ->
                        Logger.logDebug("authnotice", "$error")
                        // A cancellation is only logged; any other error is reported as a failed
                        // sign-up.
                        if (error !is CancellationException) onLoginFailed(error)
                    })
        }
    }

    override fun onLoginSucceeded(loginResponse: LoginResponse) {
        onSignUpSucceeded(loginResponse)

        // After the success is recorded, continues with the same external login result that was
        // passed in at launch.
        signUpWithExternalLogin(externalLoginResult)
    }

    override fun onLoginFailed(error: Throwable) {
        onSignUpFailed(error)
    }

    /**
     * Passes every result, with its codes and data, to the verification handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        verificationHelper.onActivityResult(
            requestCode, resultCode, data
        )
    }

    companion object {
        /**
         * The extra keys must match the ones onCreate reads.
         */
        fun createIntent(context: Context,
                         loginType: LoginType,
                         externalLoginResult: Parcelable,
                         signUpInfo: SignUpInfo): Intent {
            return Intent(context, AuthNoticeActivity::class.java).also {
                it.putExtra("lt", loginType)
                it.putExtra("elr", externalLoginResult)
                it.putExtra("sui", signUpInfo)
            }
        }
    }
}
