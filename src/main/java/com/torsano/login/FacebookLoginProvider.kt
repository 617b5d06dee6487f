/*
 * Signs users in and up through Facebook and reads profile data from the Graph API. startLogin
 * opens the Facebook login screen; the host must forward its activity results to onActivityResult
 * so callbackManager can reach the callback that loginResultEmitter registers, which emits the
 * AccessToken. That token is then passed as a Parcelable to login, loginWithSignUp, fetchAuthToken
 * or signUp, each casting it back or reading the current token. getCredentials blocks on a logout
 * subject shared by every instance, which completeLogout releases.
 */
package com.torsano.login

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.dramezo.api.dto.FacebookLoginRequest2
import com.dramezo.api.dto.FacebookSignUpRequest
import com.dramezo.api.dto.LoginResponse
import com.dramezo.api.exception.BadCredentialsException
import com.dramezo.api.service.AccountObservables
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.torsano.ApiManager
import com.torsano.AzarApplication
import com.torsano.base.optional.Optional
import com.torsano.base.thread.AppSchedulers
import com.torsano.util.LocationHelper
import com.torsano.util.Logger
import com.torsano.util.ToastUtils
import com.torsano.util.EmergencyNotice
import com.torsano.util.getStringOrNull
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.CompletableSubject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

class FacebookLoginProvider(
        private val context: Context
) : LoginController {
    override fun getLoginType() = LoginType.FACEBOOK

    /**
     * The shared Facebook LoginManager; loginResultEmitter registers its callback on it.
     */
    private val loginManager = LoginManager.getInstance()

    /**
     * Receives forwarded activity results; without onActivityResult being called the registered
     * callback never fires.
     */
    private val callbackManager = checkNotNull(CallbackManager.Factory.create())
    private val permissions = listOf("user_birthday", "user_friends")

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
            = callbackManager.onActivityResult(requestCode, resultCode, data)

    /**
     * Sends the Facebook token, user id and device, locale and location info to the backend, then
     * switches to the main scheduler so LoginResponseConsumer and the toast run on the main
     * thread. freshLogin is passed through unchanged.
     */
    override fun login(externalLoginResult: Parcelable, freshLogin: Boolean): Single<LoginResponse> {
        return AccountObservables
                .loginWithFacebook2(
                        FacebookLoginRequest2(
                                (externalLoginResult as AccessToken).token,
                                externalLoginResult.userId,
                                ApiManager.getLocaleInfo(),
                                LocationHelper.getLastPosition(context),
                                LocationHelper.getDeviceId(context),
                                LocationHelper.getTimeZoneId(),
                                ApiManager.getAppVersionCode(),
                                ApiManager.getClientProperties(),
                                ApiManager.getClientSideUserSettings(),
                                freshLogin,
                                null))
                .observeOn(AppSchedulers.mainScheduler())
                .doOnSuccess(LoginResponseConsumer)
                .doOnError { e ->
                    Logger.logDebug(TAG, "observeInternalLogin#doOnError $e")
                    // A bad-credentials error logs out unless the reason is exactly
                    // "username_not_found"; other errors show a toast instead of logging out.
                    if (e is BadCredentialsException) {
                        Logger.logDebug(TAG, "BadCredentialsException, reason = ${e.reason}")
                        if (e.reason != "username_not_found") {
                            LoginManager2.logout()
                        }
                    } else {
                        ToastUtils.showToastRes(context, EmergencyNotice.errorMessageFor(e), 1)
                    }
                }
    }

    /**
     * Despite the name, emits the profile picture URL: the URL when the picture is not a
     * silhouette, otherwise empty. A Graph error fails the Single.
     */
    override fun fetchAuthToken(externalLoginResult: Parcelable): Single<Optional<String>> {
        return Single.create(SingleOnSubscribe { emitter: SingleEmitter<Optional<String>> ->
            val request = GraphRequest
                    .newMeRequest(externalLoginResult as AccessToken) { _, response ->
                        Logger.logVerbose(TAG, "response for profile image, response=$response")
                        if (response.error != null) {
                            // Falls back to a plain Exception when the error carries none, so
                            // onError always gets a non-null throwable.
                            emitter.onError(response.error.exception ?: Exception())
                        } else {
                            try {
                                val pictureData = response.jsonObject.getJSONObject("picture")
                                        .getJSONObject("data")

                                if (!pictureData.getBoolean("is_silhouette")) {
                                    emitter.onSuccess(Optional.ofNullable(
                                            pictureData.getString("url")))
                                } else {
                                    emitter.onSuccess(Optional.empty())
                                }
                            } catch (e: Throwable) {
                                // picture info missing or malformed -> empty result
                                emitter.onSuccess(Optional.empty())
                            }
                        }
                    }
            val parameters = Bundle()
            // Requests the picture with width 1024.
            parameters.putString("fields", "picture.width(1024)")
            request.parameters = parameters

            val task = request.executeAsync()

            // Disposing the subscription cancels the running request task.
            emitter.setDisposable(Disposables.fromAction { task.cancel(true) })
        })
    }

    /**
     * Uses the application instance as context instead of the constructor one, and adds the
     * invitation id plus the age, email, name and password from signUpInfo. No scheduler switch or
     * success hook is applied here.
     */
    override fun loginWithSignUp(externalLoginResult: Parcelable, signUpInfo: SignUpInfo): Single<LoginResponse> {
        val context = AzarApplication.getInstance()
        return AccountObservables.signUpWithFacebook(
                FacebookSignUpRequest(
                        (externalLoginResult as AccessToken).token,
                        externalLoginResult.userId,
                        ApiManager.getLocaleInfo(),
                        LocationHelper.getLastPosition(context),
                        LocationHelper.getDeviceId(context),
                        LocationHelper.getTimeZoneId(),
                        ApiManager.getAppVersionCode(),
                        ApiManager.getInvitationId(context),
                        ApiManager.getClientProperties(),
                        ApiManager.getClientSideUserSettings(),
                        signUpInfo.age,
                        signUpInfo.email,
                        signUpInfo.name,
                        signUpInfo.password))
    }

    /**
     * Reads the current access token, not a passed one, and returns a copy of other filled with
     * Graph profile data; other itself is not changed.
     */
    override fun signUp(other: SignUpInfo): Single<SignUpInfo> {
        return Single.create(SingleOnSubscribe { emitter: SingleEmitter<SignUpInfo> ->
            val request = GraphRequest
                    .newMeRequest(AccessToken.getCurrentAccessToken()) { obj, response ->
                        if (response.error != null) {
                            Logger.logDebug(TAG, "fillSignUpInfo exception = ${response.error.exception}")
                            emitter.onError(response.error.exception)
                        } else {
                            val signUpInfo = SignUpInfo(other)
                            try {
                                // The birthday becomes a year, e.g. "03/15/1990" parses with the
                                // full format and "1990" with the year format, both giving 1990.
                                // If parsing fails the exception is swallowed and age keeps the
                                // copied value.
                                obj.getStringOrNull("birthday")?.let {
                                    signUpInfo.age = parseYear(it)
                                }
                            } catch (ignore: Exception) {
                            }

                            signUpInfo.gender = obj.getStringOrNull("name")
                            signUpInfo.email = "noreply@mail.example"
                            Logger.logDebug(TAG, "signUpInfo = $signUpInfo")
                            emitter.onSuccess(signUpInfo)
                        }
                    }
            val parameters = Bundle()
            parameters.putString("fields", "name,birthday")
            request.parameters = parameters

            request.executeAsync()
        })
    }

    /**
     * Blocks the calling thread for up to 5 seconds; once completeLogout has run, the subject
     * stays completed and later calls return at once.
     */
    override fun getCredentials(): Parcelable? {
        // the token is only handed out once the subject completes within 5 seconds
        return if (logoutSubject.blockingAwait(5, TimeUnit.SECONDS)) {
            AccessToken.getCurrentAccessToken()
        } else {
            null
        }
    }

    /**
     * Formats the parsed date back to four digits, then to Int, so only the year survives.
     */
    private fun parseYear(datetimeString: String): Int?
            = yearFormat.format(parseDate(datetimeString))?.toInt()

    /**
     * Tries the three formats in order and takes the first that parses; if none does, the !!
     * throws, which signUp catches.
     */
    private fun parseDate(datetimeString: String): Date
            = sequenceOf(fullDateFormat, yearFormat, monthDayFormat)
            .map { try {
                it.parse(datetimeString)
            } catch (e: ParseException) {
                null
            } }
            .firstOrNull { it != null }!!

    /**
     * The result comes back through the fragment's activity result, which must be forwarded to
     * onActivityResult.
     */
    fun startLogin(fragment: Fragment) {
        loginManager.logInWithReadPermissions(fragment, permissions)
    }

    /**
     * The callback is registered only when this Single is subscribed, so a subscription must exist
     * before the login result is forwarded.
     */
    val loginResultEmitter: Single<Parcelable> =
        Single.create(SingleOnSubscribe { emitter: SingleEmitter<Parcelable> ->
            loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    Logger.logDebug(TAG, "onCancel")
                    if (!emitter.isDisposed) {
                        emitter.onError(CancellationException())
                    }
                }

                override fun onError(error: FacebookException) {
                    Logger.logError(TAG, "onError: ${error.localizedMessage}")
                    // An authorization failure while a token is still held logs that token out
                    // before the error is passed on.
                    if (error is FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut()
                    }
                    if (!emitter.isDisposed) {
                        emitter.onError(error)
                    }
                }

                override fun onSuccess(loginResult: LoginResult) {
                    Logger.logDebug(TAG, "onSuccess")
                    // Emits the AccessToken, which callers later hand back to login,
                    // loginWithSignUp or fetchAuthToken as a Parcelable.
                    emitter.onSuccess(loginResult.accessToken)
                }
            })
        })

    companion object {
        private const val TAG = "FBLP"

        private val fullDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
        private val yearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
        private val monthDayFormat = SimpleDateFormat("MM/dd", Locale.getDefault())

        // Lives in the companion, so every instance waits on one subject, and it completes only
        // once.
        private val logoutSubject = CompletableSubject.create()

        @JvmStatic
        fun completeLogout() {
            logoutSubject.onComplete()
        }
    }
}
