/*
 * Contract for a login flow that reports its login type and credentials, exchanges credentials for
 * an auth token, and runs login, sign-up, or login combined with sign-up as Single results.
 */
package com.torsano.login;

import android.os.Parcelable;

import com.dramezo.api.dto.LoginResponse;
import com.torsano.base.optional.Optional;

import io.reactivex.Single;

public interface LoginController {
    LoginType getLoginType();

    Parcelable getCredentials();

    Single<Optional<String>> fetchAuthToken(Parcelable parcelable);

    Single<LoginResponse> login(Parcelable parcelable, boolean removeExisting);

    Single<SignUpInfo> signUp(SignUpInfo signUpInfo);

    Single<LoginResponse> loginWithSignUp(Parcelable parcelable, SignUpInfo signUpInfo);
}
