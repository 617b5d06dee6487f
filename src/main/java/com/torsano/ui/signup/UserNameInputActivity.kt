/*
 * Sign-up screen where the user enters a user name. The screen receives its login type, external
 * login result and sign-up info as intent extras written by createIntent and read back in
 * onCreate. The name is checked by VALIDATOR, and the Next button is enabled by combining that
 * check with a processing flag. Next sends the user either to the birth-year screen or through
 * verification and then sign-up.
 */
package com.torsano.ui.signup

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import com.dramezo.api.dto.LoginResponse
import com.dramezo.api.service.AccountObservables
import com.torsano.analytics.Analytics
import com.torsano.analytics.parameter.ScreenName
import com.torsano.android.R
import com.torsano.databinding.UserNameInputBinding
import com.torsano.base.ActivityLifecycle
import com.torsano.base.rx.takeUntil
import com.torsano.base.thread.AppSchedulers
import com.torsano.login.LoginType
import com.torsano.login.LoginView
import com.torsano.login.SignUpInfo
import com.torsano.util.LoginCallback
import com.torsano.util.Logger
import com.torsano.util.SignUpHelper
import com.torsano.widget.ValidationResult
import com.torsano.widget.Validator
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import java.util.Locale
import java.util.concurrent.TimeUnit

class UserNameInputActivity : SignUpBaseActivity(), LoginCallback {
    private lateinit var binding: UserNameInputBinding
    private lateinit var verificationHelper: LoginView
    private lateinit var signUpHelper: SignUpHelper
    private lateinit var loginType: LoginType
    private lateinit var externalLoginResult: Parcelable
    private lateinit var signUpInfo: SignUpInfo

    companion object {
        @JvmField
        val VALIDATOR = Validator { context, userName, progressVisibleSignal ->
            if(TextUtils.getTrimmedLength(userName) < 4){
                Single.just(ValidationResult(false, context.getString(R.string.error_username_too_short, 4)))

            } else {
                progressVisibleSignal.onNext(View.VISIBLE)
                // The progress signal is completed right after VISIBLE, so it emits exactly once
                // per check.
                progressVisibleSignal.onComplete()
                // wait 500 ms, then ask the server whether the name is free
                Completable.timer(500, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler())
                    .andThen(AccountObservables.checkAzarIdAvailability(userName))
                    .toSingle(false)
                    .observeOn(AppSchedulers.mainScheduler())
                    .map { available -> if(available) ValidationResult(true) else ValidationResult(false, context.getString(R.string.error_username_already_in_used)) }
            }
        }

        @JvmStatic
        fun createIntent(context: Context, loginType: LoginType, externalLoginResult: Parcelable, signUpInfo: SignUpInfo): Intent {
            // These keys must match the ones onCreate reads back.
            return Intent(context, UserNameInputActivity::class.java).apply {
                putExtra("lt", loginType)
                putExtra("elr", externalLoginResult)
                putExtra("sui", signUpInfo)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBinding()
        // The extras are force-unwrapped, so the activity must be started through createIntent or
        // onCreate throws.
        intent.extras!!.run {
            loginType = getSerializable("lt") as LoginType
            externalLoginResult = getParcelable<Parcelable>("elr")!!
            signUpHelper = SignUpHelper(this@UserNameInputActivity, loginType, this@UserNameInputActivity)
            signUpInfo = getSerializable("sui") as SignUpInfo

            // FacebookLoginProvider.signUp keeps the Facebook display name in gender.
            signUpInfo.gender?.let { userName ->
                val convertedName = userName.replace("\\s".toRegex(), "").lowercase(Locale.getDefault())
                Logger.logDebug("uninput", "convertedName = $convertedName")
                if(isLowercaseAlphanumeric(convertedName)) {
                    binding.nameInput.text = convertedName
                }
            }
            verificationHelper = loginType.createActivityLoginHandler(this@UserNameInputActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.updateScreen(0, ScreenName.MORE_INFORMATION_USERNAME)
    }

    private fun isLowercaseAlphanumeric(s: String): Boolean {
        val alphanumeric = getString(R.string.lowercase_alphanumeric_chars)
        // True when every character is in the resource string, which includes the empty string.
        return s.none { !alphanumeric.contains(it) }
    }

    override fun onLoginSucceeded(loginResponse: LoginResponse) {
        onSignUpSucceeded(loginResponse)
        // On login success, the sign-up success is recorded first and then the flow continues with
        // the external login result.
        signUpWithExternalLogin(externalLoginResult)
    }

    override fun onLoginFailed(e: Throwable) {
        onSignUpFailed(e)
    }

    private fun proceedToBirthYear() {
        startActivity(BirthYearInputActivity.createIntent(this, loginType, externalLoginResult, signUpInfo))
    }

    private fun initBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_name_input)
        binding.setActivity(this)
        // Next starts disabled until the combined stream below emits.
        binding.nextEnabled = false

        binding.backButton.setOnClickListener {
            finish()
        }

        // Starts at false so combineLatest can emit as soon as the name input reports its
        // validation state.
        val processing = BehaviorSubject.createDefault(false)
        binding.nextButton.setOnClickListener {
            // The trimmed name goes into signUpInfo before either branch, so the birth-year screen
            // and sign-up both receive it.
            signUpInfo.password= binding.nameInput.text.toString().trim()
            // With no age yet, the user goes to the birth-year screen first; otherwise
            // verification runs here.
            if(signUpInfo.age == null){
                proceedToBirthYear()
            } else {
                // Disables Next through combineLatest until verification answers, which blocks
                // repeated taps.
                processing.onNext(true)
                verificationHelper.observeVerified(externalLoginResult)
                        .takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))
                    .subscribe ({ verificationNeeded ->
                        processing.onNext(false)
                        if(verificationNeeded) {
                            startAuthNotice(loginType, externalLoginResult, signUpInfo)
                        } else {
                            signUpHelper.signUp(externalLoginResult, signUpInfo)
                        }
                    }) {
                        // An error is treated like a needed verification and also opens the auth
                        // notice.
                        Logger.logDebug("uninput", "$it")
                        processing.onNext(false)
                        startAuthNotice(loginType, externalLoginResult, signUpInfo)
                    }
            }
        }

        // Next is enabled only while validation is complete and no verification is running; the
        // subscription ends when the activity is destroyed.
        Observables.combineLatest(
            binding.nameInput.observeValidationCompleted(),
            processing
        ) { nameInputCompleted, processing ->
            nameInputCompleted && !processing
        }
            .observeOn(AppSchedulers.mainScheduler())
            .takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))
            .subscribe {
                binding.nextEnabled = it
                // Applies the binding change now instead of at the next frame.
                binding.executePendingBindings()
            }
    }
}
