/*
 * Collects the user's birth year during sign-up, then either signs up at once or routes to the
 * verification notice. onCreate reads the same extras as the notice screen and builds a
 * SignUpHelper and a LoginView handler. initViews then shows a default year, which the label's
 * dialog can change. On next, the chosen year is written to signUpInfo.age, and the handler's
 * observeVerified result picks the path: true, or any error, opens startAuthNotice, while false
 * calls signUpHelper.signUp. That call reports through the LoginCallback methods.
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
import com.torsano.databinding.BirthYearInputBinding
import com.torsano.base.ActivityLifecycle
import com.torsano.base.rx.takeUntil
import com.torsano.login.LoginType
import com.torsano.login.LoginView
import com.torsano.login.SignUpInfo
import com.torsano.util.LoginCallback
import com.torsano.util.Logger
import com.torsano.util.SignUpHelper
import com.torsano.widget.AppDialog
import java.util.Calendar

class BirthYearInputActivity : SignUpBaseActivity(), LoginCallback {
    private lateinit var binding: BirthYearInputBinding
    private lateinit var externalLoginResult: Parcelable
    private lateinit var signUpHelper: SignUpHelper
    private lateinit var signUpInfo: SignUpInfo
    private lateinit var loginType: LoginType
    private lateinit var verificationHelper: LoginView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent.extras!!
        loginType = extras.getSerializable("lt") as LoginType
        externalLoginResult = extras.getParcelable<Parcelable>("elr")!!
        signUpInfo = extras.getSerializable("sui") as SignUpInfo

        signUpHelper = SignUpHelper(this, loginType, this)

        verificationHelper = loginType.createActivityLoginHandler(this)

        // Runs last because it writes to signUpInfo, which has to be read from the extras first.
        initViews()
    }

    override fun onResume() {
        super.onResume()
        Analytics.updateScreen(0, ScreenName.MORE_INFORMATION_BIRTHYEAR)
    }

    override fun onLoginSucceeded(loginResponse: LoginResponse) {
        onSignUpSucceeded(loginResponse)

        signUpWithExternalLogin(externalLoginResult)
    }

    override fun onLoginFailed(error: Throwable) {
        onSignUpFailed(error)
    }

    /**
     * Lists years from newest to oldest. With a current year Y, the array has Y − 1913 entries and
     * index 0 holds Y − 14. A tap at index id sets the shown year to (Y − 14) − id, which is
     * exactly the string stored at that index.
     */
    private fun showBirthYearDialog() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val maxAge = 14 //min age
        // Within this method, this local value, not the companion's, bounds the list and maps taps
        // back to years.
        val maxBirthYear = year - maxAge
        var minBirthYear = 1900

        Logger.logDebug("BirthYearInputActivity", "$minBirthYear $maxBirthYear")

        // Sized so both ends are included; the loop below fills it by walking down from
        // maxBirthYear.
        val years: Array<CharSequence> = Array(maxBirthYear - minBirthYear + 1) { "" }

        run {
            var y = maxBirthYear
            var i = 0
            while (y >= minBirthYear) {
                years[i++] = y.toString()
                y--
            }
        }

        AppDialog.Builder(this)
            .setTitle(R.string.birth)
            .setItems(years) { _, id ->
                binding.year = (maxBirthYear - id).toString()
            }.create().show()
    }

    private fun initViews() {
        // Before any pick, age and the shown year both hold the companion's default, the current
        // year minus 20.
        signUpInfo.age = maxBirthYear

        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_birth_year_input)
        binding.activity = this
        binding.year = maxBirthYear.toString()

        binding.backButton.setOnClickListener { finish() }

        binding.label.setOnClickListener { showBirthYearDialog() }

        binding.nextButton.setOnClickListener {
            binding.nextButton.isEnabled = false

            // binding.year was set in initViews and changes only to a year string from the dialog,
            // so the assertion and toInt hold here.
            signUpInfo.age = binding.year!!.toInt()

            verificationHelper.observeVerified(externalLoginResult)
                .takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))
                .subscribe({ verificationNeeded: Boolean ->
                    binding.nextButton.isEnabled = true
                    // True sends the user through the notice screen with the updated signUpInfo;
                    // false signs up directly.
                    if (verificationNeeded) {
                        startAuthNotice(loginType, externalLoginResult, signUpInfo)
                    } else {
                        signUpHelper.signUp(externalLoginResult, signUpInfo)
                    }
                },
                    { error: Throwable ->
                        binding.nextButton.isEnabled = true
                        Logger.logDebug("BirthYearInputActivity", "$error")
                        // An error is treated like verification being needed, so the notice screen
                        // still runs.
                        startAuthNotice(loginType, externalLoginResult, signUpInfo)
                    })
        }
    }

    companion object {
        /**
         * Evaluated once, when the companion is initialised, so it keeps the year of first use for
         * as long as the process lives.
         */
        private val maxBirthYear = Calendar.getInstance().get(Calendar.YEAR) - 20
        /**
         * The extra keys must match the ones onCreate reads.
         */
        fun createIntent(context: Context,
                         loginType: LoginType,
                         externalLoginResult: Parcelable,
                         signUpInfo: SignUpInfo): Intent {
            return Intent(context, BirthYearInputActivity::class.java).also {
                it.putExtra("lt", loginType)
                it.putExtra("elr", externalLoginResult)
                it.putExtra("sui", signUpInfo)
            }
        }
    }
}
